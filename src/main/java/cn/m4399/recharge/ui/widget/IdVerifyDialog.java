/*
 * Dialog for entering a verification code shown as an image. The caller supplies the image, the
 * confirm and refresh actions, and reads the typed text with getInputId. The cancel button always
 * dismisses the dialog, and touching outside does not.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * ID验证窗口<br>
 */
public class IdVerifyDialog extends Dialog {

    private EditText idEditText;

    public IdVerifyDialog(Context context) {
        super(context, FtnnRes.RStyle("m4399DialogStyle"));
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_id_verifiy"));
        setCanceledOnTouchOutside(false);

        initCancelButton();

        // getInputId and clearInput use this field without a null check, so the layout must
        // contain id_edittext.
        idEditText = (EditText) findViewById(FtnnRes.RId("id_edittext"));
    }

    public void setOkListener(View.OnClickListener listener) {
        Button okButton = (Button) findViewById(FtnnRes.RId("id_ok"));
        if (okButton != null) {
            okButton.setOnClickListener(listener);
        }
    }

    private void initCancelButton() {
        Button cancelButton = (Button) findViewById(FtnnRes.RId("id_cancel"));
        if (cancelButton != null) {
            // Cancel is wired here and not by the caller, so it always just dismisses.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void setRefreshListener(View.OnClickListener listener) {
        Button refresh = (Button) findViewById(FtnnRes.RId("id_refresh"));
        if (refresh != null) {
            refresh.setOnClickListener(listener);
        }
    }

    public void setCodeImage(Bitmap bitmap) {
        ImageView codeImage = (ImageView) findViewById(FtnnRes.RId("id_code"));
        // A null bitmap is ignored and the previous image stays, so a failed image fetch keeps the
        // old code visible.
        if (bitmap != null && codeImage != null) {
            codeImage.setImageBitmap(bitmap);
        }
    }

    public String getInputId() {
        return idEditText.getText().toString();
    }

    public void clearInput() {
        idEditText.setText("");
    }

    /**
     * Takes a View visibility constant, such as View.VISIBLE or View.GONE, for the message line.
     */
    public void setMessageVisibility(int visibility) {
        TextView idMessage = (TextView) findViewById(FtnnRes.RId("id_message"));
        if (idMessage != null) {
            idMessage.setVisibility(visibility);
        }
    }
}
