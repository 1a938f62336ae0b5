/*
 * Acts as the process-wide Application and as a root IFrameContext. The constructor stores the
 * instance in a static field that getApplication returns. onCreate initializes SystemConfigService
 * with the application context. Other contexts register in a map keyed by getContextKey, where
 * they can be looked up by key and removed again. Its own callbacks do nothing, and both message
 * handlers just return SUCCESS.
 */
package com.lanbevex.android.framework.context.application;

import android.app.Application;
import android.content.Context;

import com.lanbevex.android.framework.context.IFrameContext;
import com.lanbevex.android.framework.exception.ExceptionConstant;
import com.lanbevex.android.framework.handler.FrameHandler;
import com.lanbevex.android.framework.service.SystemConfigService;

import java.util.HashMap;

import org.json.JSONObject;

public class FrameApplication extends Application implements IFrameContext{
	/**
	 * Set in the constructor, so it stays null until the framework constructs the application.
	 */
	private static FrameApplication application;
	private FrameHandler mHandler = new FrameHandler(this);;
	private final HashMap<String, IFrameContext> contextMap = new HashMap<String, IFrameContext>();
	protected FrameApplication(){
		application = this;
	}
	public static FrameApplication getApplication() {
		return application;
	}

	/**
	 * A context whose key is already in the map replaces the earlier entry.
	 */
	public void addBaseContext(IFrameContext baseContext) {
		contextMap.put(baseContext.getContextKey(), baseContext);
	}

	public void onCreate() {
		super.onCreate();
		SystemConfigService.initialize(getApplicationContext());
	}

	public String getContextKey() {
		// Uses the runtime class, so a subclass is keyed by its own class name.
		return FrameApplication.this.getClass().getName();
	}

	public HashMap<String, IFrameContext> getContextMap() {
		return contextMap;
	}

	/**
	 * 通过类名获得对应的IFrameContext
	 */
	public IFrameContext getFrameContext(String contextKey) {
		return contextMap.get(contextKey);
	}

	public void notifyDataChanged(int serviceId, JSONObject data) {

	}

	public int handleErrorMessage(int serviceId, Object obj) {
		return ExceptionConstant.SUCCESS;
	}

	public int handleSuccessMessage(int serviceId, Object obj) {
		return ExceptionConstant.SUCCESS;
	}

	public void cancelDialog() {

	}
	
	public FrameHandler getFrameHandler() {
		return this.mHandler;
	}

	public Context getFrameContext() {
		return this;
	}
	

	public void removeContext(IFrameContext baseContext) {
		contextMap.remove(baseContext.getContextKey());
	}
}
