/*
 * Mutable holder for an alert's title, message, click listener and the labels for its confirm and
 * cancel buttons. Each constructor fills a subset of these fields and leaves the rest null.
 * Setters can fill or change any field afterwards.
 */
package com.lanbevex.android.framework.model;

import com.lanbevex.android.dialog.AlertContext;

/**
 * @ClassName: CustomAlertMsg.java
 * 
 */
public class CustomAlertMsg {
	
	private String title;
	
	private String msg;
	
	private AlertContext.OnAlertClickListener listener;
	
	private String okTxt;
	
	private String cancelTxt;
	
	/**
	 * Sets the message only; the title, listener and both button labels stay null.
	 */
	public CustomAlertMsg(String msg){
		this.msg=msg;
	}
	
	public CustomAlertMsg(String title,String msg){
		this.title = title;
		this.msg = msg;
	}
	
	public CustomAlertMsg(String msg,AlertContext.OnAlertClickListener listener){
		this.msg=msg;
		this.listener = listener;
	}
	
	public CustomAlertMsg(String title,String msg,AlertContext.OnAlertClickListener listener){
		this.title = title;
		this.msg=msg;
		this.listener = listener;
	}

	/**
	 * Sets everything except the title, which stays null.
	 */
	public CustomAlertMsg(String msg,AlertContext.OnAlertClickListener listener,String okTxt,String cancelTxt){
		this.msg=msg;
		this.listener = listener;
		this.okTxt = okTxt;
		this.cancelTxt = cancelTxt;
	}
	
	/**
	 * Sets all five fields, in the order title, message, listener, ok label, cancel label.
	 */
	public CustomAlertMsg(String title, String msg,AlertContext.OnAlertClickListener listener,String okTxt,String cancelTxt){
		this.title = title;
		this.msg=msg;
		this.listener = listener;
		this.okTxt = okTxt;
		this.cancelTxt = cancelTxt;
	}

	public String getCancelTxt() {
		return cancelTxt;
	}

	public AlertContext.OnAlertClickListener getListener() {
		return listener;
	}

	public String getMsg() {
		return msg;
	}

	public String getOkTxt() {
		return okTxt;
	}

	public String getTitle() {
		return title;
	}

	public void setCancelTxt(String cancelTxt) {
		this.cancelTxt = cancelTxt;
	}

	public void setListener(AlertContext.OnAlertClickListener listener) {
		this.listener = listener;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setOkTxt(String okTxt) {
		this.okTxt = okTxt;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
