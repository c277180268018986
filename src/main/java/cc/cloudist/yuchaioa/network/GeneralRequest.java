/*
 * Request whose success result is an HttpResponse holding the answer body as text. Cache headers
 * are passed on to Volley, and error answers go through AuthError.check.
 */
package cc.cloudist.yuchaioa.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import im.amomo.volley.OkRequest;

/**
 * A request that delivers the answer text unparsed, in an HttpResponse.
 */
public class GeneralRequest extends OkRequest<HttpResponse> {

    public GeneralRequest(int method, String url, Response.Listener<HttpResponse> listener,
                          Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<HttpResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            HttpResponse httpResponse = new HttpResponse();
            // parseCharset takes the charset from the Content-Type header and falls back to UTF-8.
            // An unsupported charset throws, and the catch turns that into a ParseError.
            httpResponse.body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(httpResponse, HttpHeaderParser.parseCacheHeaders(response));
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
