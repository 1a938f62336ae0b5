/*
 * Builds and shows a two-button confirmation dialog straight from its constructor, using the
 * dialog_lay layout. Title and button labels are replaced only when non-empty, so otherwise the
 * layout's text stays; the message is always set. Each button calls its listener method when a
 * listener was given and then dismisses. Because of setCancelable(false), those two buttons are
 * the only way to close it.
 */
package com.lanbevex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.utils.StringUtils;

public class DialogContext {

	public DialogContext(Context context, String title, String msg, final OnDialogClickListener clickListener, String submitStr, String cancelStr){
		//需要自定义dialog这个style
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_lay);

		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
		TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_dialog_msg);
		Button btn_submit = (Button) dialog.findViewById(R.id.btn_dialog_submit);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_dialog_cancel);

		if(!StringUtils.isEmpty(title)){
			tv_title.setText(title);
		}
		tv_msg.setText(msg);

		if(!StringUtils.isEmpty(submitStr)){
			btn_submit.setText(submitStr);
		}
		if(!StringUtils.isEmpty(cancelStr)){
			btn_cancel.setText(cancelStr);
		}
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The listener runs before dismiss, so it is called while the dialog is still
				// open.
				if(clickListener != null){
					clickListener.onDialogSureClick();
				}

				dialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(clickListener != null){
					clickListener.onDialogCancelClick();
				}

				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}

	public interface OnDialogClickListener {
		void onDialogSureClick();
		void onDialogCancelClick();
	}
}
