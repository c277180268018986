/*
 * Debug logging under one tag; a null message is logged as "null".
 */
package cc.cloudist.yuchaioa.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "yuchaioa";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
