/*
 * Stand-in for the OkRequest library (im.amomo.volley.OkRequest), which no registry serves.
 * Written from its callers in this project (RequestManager, XRequest, ApiRequest, GeneralRequest
 * and the screens that add parameters): only the members they call.
 */
package im.amomo.volley;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request with a small builder API. Query parameters are appended to the URL as given
 * (callers encode values themselves); form pairs are UTF-8 URL-encoded into the body.
 */
public abstract class OkRequest<T> extends Request<T> {

    public static final String PROTOCOL_CONTENT_TYPE_JSON = "application/json; charset=UTF-8";
    private static final String PROTOCOL_CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Response.Listener<T> mListener;
    private final Map<String, String> mHeaders = new HashMap<>();
    private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();
    private String mUrl;
    private String mContentType;
    private boolean mForm;

    public OkRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mUrl = url;
        mListener = listener;
    }

    /**
     * Appends key=value to the query string, without encoding.
     */
    public void param(String key, String value) {
        mUrl += (mUrl.contains("?") ? "&" : "?") + key + "=" + value;
    }

    /**
     * Adds a form pair to the body; the same name may be added more than once.
     */
    public void form(String name, String value) {
        if (!mForm) {
            mForm = true;
            contentType(PROTOCOL_CONTENT_TYPE_FORM);
        } else {
            mBody.write('&');
        }
        try {
            send(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void header(String name, String value) {
        mHeaders.put(name, value);
    }

    public void contentType(String contentType) {
        mContentType = contentType;
    }

    /**
     * Writes the text to the body as UTF-8.
     */
    public void send(CharSequence body) {
        byte[] bytes = body.toString().getBytes(UTF_8);
        mBody.write(bytes, 0, bytes.length);
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return mContentType != null ? mContentType : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() {
        return mBody.size() > 0 ? mBody.toByteArray() : null;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
