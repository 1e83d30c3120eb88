/*
 * Dialog asking whether to call a customer service number; the caller supplies the number text and
 * both button actions through the setters.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 询问是否拨打客服电话<br>
 */
public class AskPhoneDialog extends Dialog {

    public AskPhoneDialog(Context context) {
        super(context, FtnnRes.RStyle("m4399DialogStyle"));
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_ask_phone"));
    }

    public void setNotNowListener(View.OnClickListener listener) {
        // Each setter quietly does nothing if its view is missing from the layout, so a wrong id
        // gives no error.
        Button notNow = (Button) findViewById(FtnnRes.RId("not_now"));
        if (notNow != null) {
            notNow.setOnClickListener(listener);
        }
    }

    public void setCallNowListener(View.OnClickListener listener) {
        Button callNow = (Button) findViewById(FtnnRes.RId("call_now"));
        if (callNow != null) {
            callNow.setOnClickListener(listener);
        }
    }

    /**
     * Sets only the displayed text; dialing is left to the listener given to setCallNowListener.
     */
    public void setTelNumber(String tel) {
        TextView telNumber = (TextView) findViewById(FtnnRes.RId("tel_number"));
        if (telNumber != null) {
            telNumber.setText(tel);
        }
    }
}
