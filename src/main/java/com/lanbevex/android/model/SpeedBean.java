/*
 * Holds one speed entry: an int flag and four string fields with pass-through accessors, where
 * getId and getID return the same ID.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

public class SpeedBean extends Node implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Static accessor for the serialization constant; it always returns 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * flag starts at 0 until setFlag runs, while the string fields start null.
	 */
	private int flag;
	private String ID;
	private String costTime;
	private String plus;
	private String speed;
	
	public String getCostTime() {
		return costTime;
	}

	public int getFlag() {
		return flag;
	}

	public String getID() {
		return ID;
	}
	
	public String getId() {
		return ID;
	}

	public String getPlus() {
		return plus;
	}

	public String getSpeed() {
		return speed;
	}

	public void setCostTime(String costTime) {
		this.costTime = costTime;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	public void setID(String iD) {
		ID = iD;
	}

	public void setPlus(String plus) {
		this.plus = plus;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}
	
}
