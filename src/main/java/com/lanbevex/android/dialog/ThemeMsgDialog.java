/*
 * An AlertDialog with the normal_dialog style that shows a message from theme_msg_alert, with a
 * close view and a submit button. The constructor only stores the text and the listener; onCreate,
 * which runs when the dialog is first shown, inflates the layout and applies them.
 */
package com.lanbevex.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbevex.android.R;

public class ThemeMsgDialog extends AlertDialog {

    private TextView msg;
    private OnSubmitListener onSubmitListener;
    private String msgt;

    public ThemeMsgDialog(Context context, String msgt, final OnSubmitListener onSubmitListener) {
        //需要自定义normal_dialog这个style
        super(context, R.style.normal_dialog);
        this.msgt = msgt;
        this.onSubmitListener = onSubmitListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_msg_alert);

        msg = (TextView) findViewById(R.id.txt_msg);
        msg.setText(msgt);

        // The close view only dismisses; the listener is not called.
        findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit dismisses first and then calls onSubmit when a listener was given.
                dismiss();
                if(onSubmitListener != null){
                    onSubmitListener.onSubmit();
                }
            }
        });
    }

    public interface OnSubmitListener {
        void onSubmit();
    }
}
