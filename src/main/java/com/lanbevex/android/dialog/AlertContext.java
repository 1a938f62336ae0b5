/*
 * Shows a one-button alert straight from its constructor: it builds a Dialog with the dialog style
 * and the alert_lay layout, fills in title and message, and wires up the button. The shorter
 * constructors pass an empty title, a null listener or both to the four-argument constructor.
 * Since the dialog is not cancelable, only the button closes it; the button calls onAlertSureClick
 * when a listener was given and then dismisses.
 */
package com.lanbevex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.utils.StringUtils;

public class AlertContext {

	public AlertContext(Context context, String msg){
		this(context, "", msg);
	}
	public AlertContext(Context context, String title, String msg){
		this(context, title, msg, null);
	}

	public AlertContext(Context context, String msg, final OnAlertClickListener clickListener){
		this(context, "", msg, clickListener);
	}

	public AlertContext(Context context, String title, String msg, final OnAlertClickListener clickListener){
		//需要自定义dialog这个style
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.alert_lay);

		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_alert_title);
		TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_alert_msg);
		Button btn_submit = (Button) dialog.findViewById(R.id.btn_alert_submit);

		// An empty title leaves the layout's own title text in place, while the message is always
		// set.
		if(!StringUtils.isEmpty(title)){
			tv_title.setText(title);
		}
		tv_msg.setText(msg);

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(clickListener != null){
					clickListener.onAlertSureClick();
				}

				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}

	public interface OnAlertClickListener {
		void onAlertSureClick();
	}
}
