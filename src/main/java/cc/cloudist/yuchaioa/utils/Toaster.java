/*
 * Static helpers that show a toast from a string or a string resource, short by default. showLong
 * keeps one short toast on screen for a chosen time by showing it again each second.
 */
package cc.cloudist.yuchaioa.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

public class Toaster {

    public static void show(Context context, String message) {
        show(context, message, true);
    }

    public static void show(Context context, String message, boolean shortDuration) {
        Toast.makeText(context, message, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, int message) {
        show(context, message, true);
    }

    public static void show(Context context, int message, boolean shortDuration) {
        Toast.makeText(context, message, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }


    public static void showLong(Context context, int message, long duration) {
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Runs for duration minus 2000 ms, but at least 1000 ms, and shows the toast again on each
        // tick and at the end. For example, 5000 gives a 3000 ms timer.
        new CountDownTimer(Math.max(duration - 2000, 1000), 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            @Override
            public void onFinish() {
                toast.show();
            }

        }.start();
    }

}
