/*
 * Shows one shared Toast for a caller-chosen time: each call reuses or creates the toast, shows
 * it, and schedules a cancel after timeMillis.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastHelper {

    /**
     * Created once and reused, keeping the context passed on the first call.
     */
    private static Toast toast;
    private static Handler mHandler = new Handler();

    private static Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            toast.cancel();
        }
    };

    public static void showText(Context context, String text, int timeMillis) {
        // Dropping the pending hide first means a new message is not cut short by the previous
        // call's timer.
        mHandler.removeCallbacks(hideRunnable);

        if (toast != null) {
            toast.setText(text);
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }
        // hideRunnable runs after timeMillis and cancels the toast, so this value sets how long
        // the text stays.
        mHandler.postDelayed(hideRunnable, timeMillis);
        toast.show();
    }

    public static void showById(Context context, int resId, int timeMillis) {
        String text = context.getResources().getString(resId);
        showText(context, text, timeMillis);
    }
}
