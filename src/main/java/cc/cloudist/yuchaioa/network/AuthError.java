package cc.cloudist.yuchaioa.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * The session is missing or expired: the server answered 401 or 403.
 */
public class AuthError extends AuthFailureError {

    public AuthError(NetworkResponse response) {
        super(response);
    }

    /**
     * Used by the request classes before any parsing: a 401/403 answer becomes an AuthError.
     */
    static VolleyError check(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null && (response.statusCode == 401 || response.statusCode == 403)) {
            return new AuthError(response);
        }
        return error;
    }
}
