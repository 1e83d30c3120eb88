/*
 * Blocking, centered progress dialog with a spinning image and a message. create is the only way
 * to build one and fixes the style, layout and non-cancelable mode. showDialog and hideDialog
 * check isShowing, so callers can call them repeatedly.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 加载进度对话框
 * 
 */
public class MyProgressDialog extends Dialog {

    private Context mContext;

    private MyProgressDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public static MyProgressDialog create(Context context, String message) {
        MyProgressDialog current = new MyProgressDialog(context, FtnnRes.RStyle("m4399RecProgressDialogStyle"));
        current.setContentView(FtnnRes.RLayout("m4399_dialog_progress"));

        // Called after setContentView, because setMessage looks up prg_message in that layout.
        current.setMessage(message);
        // 居中显示，不可取消
        current.getWindow().getAttributes().gravity = Gravity.CENTER;
        current.setCanceledOnTouchOutside(false);
        // Both back and outside touches are disabled; only hideDialog or dismiss closes it.
        current.setCancelable(false);
        return current;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Runs on every focus change, gained or lost, and restarts the animation each time; the
        // layout must contain prg_iv.
        ImageView waiting = (ImageView) findViewById(FtnnRes.RId("prg_iv"));
        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(mContext, FtnnRes.R("m4399_rec_loading_anim", "anim"));
        // 使用ImageView显示动画
        waiting.startAnimation(animation);
    }

    public MyProgressDialog setMessage(String message) {
        TextView msgView = (TextView) findViewById(FtnnRes.RId("prg_message"));
        if (msgView != null) {
            msgView.setText(message);
        }
        // Returns this so a message change can be chained.
        return this;
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void hideDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
