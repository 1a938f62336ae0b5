/*
 * Routes a result Message first to an IFrameContext and then to a Handler bound to the main
 * looper, which dispatches it on the main thread.
 */
package com.lanbevex.android.framework.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanbevex.android.framework.context.IFrameContext;
import com.lanbevex.android.framework.exception.ExceptionConstant;

import org.json.JSONObject;

public class FrameHandler {
	private UIHandler uiHandler;
	private IFrameContext context;

	public FrameHandler(IFrameContext context) {
		this.context = context;
		uiHandler = new UIHandler(Looper.getMainLooper(), context);
	}

	/**
	 * message.obj must be a JSONObject or null because of the cast. For what 1 (SUCCESS), a new
	 * thread runs notifyDataChanged and then queues CANCEL_DIALOG and the message. Any other value
	 * queues CANCEL_DIALOG, calls handleErrorMessage on the caller's thread and queues the
	 * message.
	 */
	public void sendMessage(final Message message) {
		final int what = message.what;
		final JSONObject obj = (JSONObject) message.obj;
		if (what == 1) {
			new Thread() {

				public void run() {
					context.notifyDataChanged(message.arg1, obj);
					uiHandler.sendEmptyMessage(ExceptionConstant.CANCEL_DIALOG);
					uiHandler.sendMessage(message);
				}

			}.start();
		} else {
			uiHandler.sendEmptyMessage(ExceptionConstant.CANCEL_DIALOG);
			context.handleErrorMessage(message.arg1, obj);
			uiHandler.sendMessage(message);
		}
	}

	class UIHandler extends Handler {

		private IFrameContext context;

		public UIHandler(Looper looper, IFrameContext context) {
			super(looper);
			this.context = context;
		}

		/**
		 * SUCCESS calls handleSuccessMessage, and UNSUCCESS and NO_NET do nothing. Every other
		 * code, including NO_LOGIN (2) and CANCEL_DIALOG (99), calls cancelDialog.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ExceptionConstant.UNSUCCESS:
				break;
			case ExceptionConstant.SUCCESS:
				context.handleSuccessMessage(msg.arg1, msg.obj);
				break;
			case ExceptionConstant.NO_NET:
				break;
			default:
				context.cancelDialog();
				break;
			}
		}
	}
}
