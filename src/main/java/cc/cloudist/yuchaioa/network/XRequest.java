/*
 * Request that decodes the body with the answer's charset (UTF-8 by default) and creates a fresh
 * instance of the given class through its no-argument constructor. That instance then parses the
 * text itself. A failure in decoding, creating or parsing becomes a ParseError, and error answers
 * go through AuthError.check.
 */
package cc.cloudist.yuchaioa.network;

import cc.cloudist.yuchaioa.model.XParser;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import im.amomo.volley.OkRequest;

/**
 * A request whose answer (view XML, search HTML or JSONP) is handed whole to a new instance of an
 * XParser model.
 */
public class XRequest<T> extends OkRequest<T> {

    /**
     * Must name an accessible class with a no-argument constructor that implements XParser;
     * otherwise newInstance or the cast throws and the request fails with a ParseError.
     */
    private final Class<T> mClazz;

    public XRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                    Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mClazz = clazz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = mClazz.newInstance();
            ((XParser) result).parse(body);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Volley calls this before delivering an error, so a 401 or 403 reaches the error listener
        // as an AuthError.
        return AuthError.check(volleyError);
    }
}
