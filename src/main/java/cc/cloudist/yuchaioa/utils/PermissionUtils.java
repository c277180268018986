package cc.cloudist.yuchaioa.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;

/**
 * Runs a job that needs the storage permission: at once when it is granted, otherwise after the
 * user grants it. The caller keeps the returned ReCall and hands it its
 * onRequestPermissionsResult. Callers on other threads (JavaScript bridges) are served on the
 * main thread.
 */
public class PermissionUtils {
    /** Below 0x10000, as support fragments require. */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 0x101;
    private static final String[] WRITE_EXTERNAL_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public static ReCall requestWriteExternalStorage(final Activity activity, final CallBack callBack) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isGranted(activity)) {
                    callBack.onCall();
                } else {
                    ActivityCompat.requestPermissions(activity, WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            }
        });
        return new ReCall(callBack);
    }

    public static ReCall requestWriteExternalStorage(final Fragment fragment, final CallBack callBack) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isGranted(fragment.getActivity())) {
                    callBack.onCall();
                } else {
                    fragment.requestPermissions(WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            }
        });
        return new ReCall(callBack);
    }

    private static boolean isGranted(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }

    public interface CallBack {
        void onCall();
    }

    /**
     * Runs the job when the user granted the permission, and tells them otherwise.
     */
    public static class ReCall {
        private CallBack mCallBack;

        ReCall(CallBack callBack) {
            mCallBack = callBack;
        }

        public void onResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_WRITE_EXTERNAL_STORAGE) {
                return;
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCallBack.onCall();
            } else {
                Toaster.show(YuchaiApp.getApp(), R.string.permission_storage_denied);
            }
        }
    }
}
