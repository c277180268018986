package cc.cloudist.yuchaioa.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import im.amomo.volley.OkRequest;

import java.lang.reflect.Type;

/**
 * A JSON request: the answer is read with Gson into the given type. For a null or String type the
 * raw body is delivered as it is (some answers are script text, not JSON).
 */
public class ApiRequest<T> extends OkRequest<T> {

    private final Type mType;

    public ApiRequest(int method, String url, Type type, Response.Listener<T> listener,
                      Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mType = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result;
            if (mType == null || mType == String.class) {
                result = (T) body;
            } else {
                result = new Gson().fromJson(body, mType);
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return AuthError.check(volleyError);
    }
}
