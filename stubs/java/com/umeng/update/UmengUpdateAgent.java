// Stand-in for the update agent of the Umeng update SDK (com.umeng.update), which no package
// registry serves and whose update service is not rebuilt: every check answers "no update".
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;
    private static UmengUpdateListener sListener;

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /**
     * Answers the listener on the main thread, after the caller returns, as the SDK does.
     */
    public static void forceUpdate(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) {
                    sListener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }

    /**
     * Never reached: the stand-in reports no update, so there is nothing to show.
     */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
