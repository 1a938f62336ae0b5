/*
 * Mutable holder for a dialog's title, message, click listener and confirm and cancel labels. Each
 * constructor sets a subset and leaves the rest null, and setters can change any field later.
 */
package com.lanbevex.android.framework.model;

import com.lanbevex.android.dialog.DialogContext;

/**
 * @ClassName: CustomDialogMsg.java
 * 
 */
public class CustomDialogMsg {
	
	private String titleTxt;
	
	private String msg;
	
	private DialogContext.OnDialogClickListener listener;
	
	private String okTxt;
	
	private String cancelTxt;
	
	public CustomDialogMsg(String msg){
		this.msg=msg;
	}
	
	public CustomDialogMsg(String msg,DialogContext.OnDialogClickListener listener){
		this.msg=msg;
		this.listener = listener;
	}

	/**
	 * This is the only constructor that sets a title, and the title comes first; the other two
	 * leave titleTxt null.
	 */
	public CustomDialogMsg(String titleTxt,String msg,DialogContext.OnDialogClickListener listener,String okTxt,String cancelTxt){
		this.msg=msg;
		this.listener = listener;
		this.okTxt = okTxt;
		this.cancelTxt = cancelTxt;
		this.titleTxt = titleTxt;
	}

	public String getCancelTxt() {
		return cancelTxt;
	}

	public DialogContext.OnDialogClickListener getListener() {
		return listener;
	}

	public String getMsg() {
		return msg;
	}

	public String getOkTxt() {
		return okTxt;
	}

	public String getTitleTxt() {
		return titleTxt;
	}

	public void setCancelTxt(String cancelTxt) {
		this.cancelTxt = cancelTxt;
	}

	public void setListener(DialogContext.OnDialogClickListener listener) {
		this.listener = listener;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setOkTxt(String okTxt) {
		this.okTxt = okTxt;
	}

	public void setTitleTxt(String titleTxt) {
		this.titleTxt = titleTxt;
	}
	
}
