/*
 * Holds one boolean setting with a getter and setter; it starts false, Java's default, and getId
 * returns null.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

public class SettingsBean extends Node implements Serializable {

	private boolean isShowAutoStartPage;
	
	public boolean getIsShowAutoStartPage() {
		return isShowAutoStartPage;
	}

	public void setIsShowAutoStartPage(boolean isShowAutoStartPage) {
		this.isShowAutoStartPage = isShowAutoStartPage;
	}

	public String getId() {
		return null;
	}
	
}
