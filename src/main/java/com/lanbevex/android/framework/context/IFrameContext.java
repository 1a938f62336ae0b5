package com.lanbevex.android.framework.context;

import android.content.Context;

import com.lanbevex.android.framework.handler.FrameHandler;

import org.json.JSONObject;

/**
 * Callback interface for screens. BaseActivity implements it with itself as the Context and
 * returns 1 from both message handlers.
 */
public interface IFrameContext {

	/**
	 * 功能描述：处理成功消息
	 * 
	 * @param action
	 * @param result
	 */
	int handleSuccessMessage(int action, Object result);
	
	/**
	 * 功能描述：处理错误消息
	 * 
	 * @param action
	 * @param result
	 */
	int handleErrorMessage(int action, Object result);

	/**
	 * 功能描述：取消弹出框
	 */
	void cancelDialog();

    /**
     * 功能描述：获取上下文的key
     *
     * @return
     */
    public String getContextKey();

    /**
     * 功能描述：获取Context
     *
     * @return
     */
    public Context getFrameContext();

    /**
     * 功能描述：获取Handler
     *
     * @return
     */
    public FrameHandler getFrameHandler();

    /**
     * 通知数据发生变化
     * @param action
     * @param result
     */
    public void notifyDataChanged(int action, JSONObject result);
}
