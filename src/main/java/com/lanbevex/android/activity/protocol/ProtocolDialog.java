/*
 * Shows a dialog whose body is a view built by the caller. The view is stored in the constructor
 * and handed to the base dialog in initViews. onCreate makes center_content scroll and registers a
 * confirm handler. On confirm, the handler saves the prompt_check_box state through
 * SharedInfoService and then passes it to the callback, if one is set. The cancel handler does
 * nothing.
 */
package com.lanbevex.android.activity.protocol;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.utils.SharedInfoService;

public class ProtocolDialog extends ProtocolBaseDialog {
    private View contentView;
    private ProtocalDialogCallback mCallback;

    public ProtocolDialog(Context context, String title, View contentView) {
        // The base receives null as its content; contentView is kept here and installed through
        // setDialogContent in initViews instead.
        super(context, title, null);
        this.contentView = contentView;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The supplied view must contain center_content and prompt_check_box, since both are
        // looked up on it and used without null checks.
        final TextView textView=(TextView) contentView.findViewById(R.id.center_content);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());

        final CheckBox checkBox=(CheckBox)contentView.findViewById(R.id.prompt_check_box);
        setOnclickListener(new BaseDialogClickListener() {

            @Override
            public void performCancel(View view) {
            }

            @Override
            public void performConfirm(View view) {
                // The checkbox is read when confirm is pressed, so the user's last toggle counts.
                // It is saved before the callback runs, so the listener sees the stored value.
                boolean b=checkBox.isChecked();
                SharedInfoService instance = SharedInfoService.getInstance(ProtocolDialog.this.context);
                instance.setIsAgreeProtocl(b);
                if(mCallback!=null){
                    mCallback.okCallback(b);
                }
            }
        });
    }

    /**
     * Setting is optional: performConfirm reads mCallback at click time and skips it when it is
     * null.
     */
    public void setCallback(ProtocalDialogCallback callback){
        mCallback=callback;
    }
    @Override
    protected void initViews() {
        //这里可以把dialog的主体布局当成一个根布局
        setDialogContent(contentView);
    }

    public interface ProtocalDialogCallback{

        public void okCallback(boolean isCheck);

        public void cancelCallback();

    }
}
