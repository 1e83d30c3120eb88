/*
 * Dialog explaining SMS payment, with cancel and pay buttons whose actions the caller supplies; a
 * setter does nothing if its button is missing from the layout.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 短信支付充值说明<br>
 */
public class SmsHintDialog extends Dialog {

    public SmsHintDialog(Context context) {
        super(context, FtnnRes.RStyle("m4399DialogStyle"));
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_duanxin_hint"));
    }

    public void setCancelListener(View.OnClickListener listener) {
        Button cancel = (Button) findViewById(FtnnRes.RId("sms_hint_cancel"));
        if (cancel != null) {
            cancel.setOnClickListener(listener);
        }
    }

    public void setPayListener(View.OnClickListener listener) {
        Button pay = (Button) findViewById(FtnnRes.RId("sms_hint_pay"));
        if (pay != null) {
            pay.setOnClickListener(listener);
        }
    }
}
