/*
 * Keeps at most one app-wide progress dialog in static fields. show opens the dialog and schedules
 * a timeout on the main looper, and dismiss closes it and cancels the timeout. If 15 seconds pass
 * first, the timeout closes the dialog and shows a request-timed-out toast.
 */
package cc.cloudist.yuchaioa.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.utils.Toaster;

public class TimingProgressDialog {
    private static ProgressDialog mDialog;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread whichever thread loads this
     * class.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDialog != null) {
                mDialog.dismiss();
                Toaster.show(YuchaiApp.getApp(), "请求超时，请重试");
                mDialog = null;
            }
        }
    };

    public static void show(Context context, String message) {
        // A dialog still up is closed first, with its pending timeout, so none is left behind.
        dismiss();
        mDialog = ProgressDialog.show(context, null,
                message);
        // 15 * 1000 ms = 15 seconds until the timeout fires.
        mHandler.postDelayed(mDismissRunnable, 15 * 1000);
    }

    public static void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // Cancelled even when no dialog is open, so a stale timeout cannot close a dialog opened
        // afterwards.
        mHandler.removeCallbacks(mDismissRunnable);
    }
}
