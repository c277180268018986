/*
 * Maps a request error to one of three string resources: authentication failures, parse failures,
 * and everything else shown as a network error.
 */
package cc.cloudist.yuchaioa.network;

import android.content.Context;

import cc.cloudist.yuchaioa.R;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

/**
 * Turns a request error into the text shown to the user.
 */
public class ErrorHandler {

    public static String getErrorMsg(Context context, VolleyError error) {
        // AuthError extends AuthFailureError, so 401 and 403 answers converted by AuthError.check
        // land in this branch.
        if (error instanceof AuthFailureError) {
            return context.getString(R.string.not_validate);
        } else if (error instanceof ParseError) {
            return context.getString(R.string.error_parse);
        }
        return context.getString(R.string.error_network);
    }
}
