/*
 * Gives an IParentContext two paths for a Message. sendMessage calls handleNormalMessage at once
 * on the caller's thread. sendUIMessage queues the message on a Handler bound to the main looper,
 * which later calls handleUIMessage on the main thread.
 */
package com.lanbevex.android.framework.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanbevex.android.framework.context.IParentContext;

public class ParentHandler {
	private UIHandler uiHandler;
	private IParentContext context;

	public ParentHandler(IParentContext context) {
		this.context = context;
		uiHandler = new UIHandler(Looper.getMainLooper(), context);
	}

	/**
	 * 普通事件
	 */
	public void sendMessage(Message message) {
		context.handleNormalMessage(message);
	}
	
	/**
	 * UI事件
	 */
	public void sendUIMessage(Message message) {
		uiHandler.sendMessage(message);
	}
	
	class UIHandler extends Handler {

		private IParentContext context;

		public UIHandler(Looper looper, IParentContext context) {
			super(looper);
			this.context = context;
		}

		public void handleMessage(Message msg) {
			context.handleUIMessage(msg);
		}
	}

}
