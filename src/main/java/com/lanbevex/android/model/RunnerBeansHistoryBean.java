/*
 * Holds one history entry of seven string fields with pass-through getters and setters; nothing is
 * set by default, so unset fields read as null, and getId returns the same ID as getID.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

public class RunnerBeansHistoryBean extends Node implements Serializable {
	
	/**
	 * Beans is text; parse it before any arithmetic and allow for null.
	 */
	private String Beans;
	private String CreateTime;
	/**
	 * Data is a single String here, not a list, and is stored exactly as given.
	 */
	private String Data;
	private String Description;
	private String ID;
	private String IsLocked;
	private String Status;
	
	public String getBeans() {
		return Beans;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public String getData() {
		return Data;
	}
	public String getDescription() {
		return Description;
	}
	public String getID() {
		return ID;
	}
	public String getId() {
		return ID;
	}
	public String getIsLocked() {
		return IsLocked;
	}
	public String getStatus() {
		return Status;
	}
	
	public void setBeans(String beans) {
		Beans = beans;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public void setData(String data) {
		Data = data;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public void setIsLocked(String isLocked) {
		IsLocked = isLocked;
	}
	public void setStatus(String status) {
		Status = status;
	}
	
}
