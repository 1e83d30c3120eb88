/*
 * Dialog showing a titled instruction message that closes only through its close button, since
 * touching outside is disabled.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

public class InstructionDialog extends Dialog {

    public InstructionDialog(Context context) {
        super(context, FtnnRes.RStyle("m4399DialogStyle"));
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_instruction"));
        setCanceledOnTouchOutside(false);

        initCloseButton();
    }

    private void initCloseButton() {
        Button close = (Button) findViewById(FtnnRes.RId("ins_close"));
        // No null check here, so the layout must contain ins_close or construction fails.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * This overloads Dialog.setTitle rather than overriding it: a String argument fills the
     * int_title view in the layout, not the window title.
     */
    public void setTitle(String title) {
        TextView titleTV = (TextView) findViewById(FtnnRes.RId("int_title"));
        if (titleTV != null) {
            titleTV.setText(title);
        }
    }

    public void setMessage(String message) {
        TextView instruction = (TextView) findViewById(FtnnRes.RId("instruction"));
        if (instruction != null) {
            instruction.setText(message);
        }
    }
}
