/*
 * Holds one activity registration: activity and user ids as ints, plus gender, age, user name and
 * registration time, each read and written by its own getter and setter.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

public class ActRegisterInfoBean extends Node implements Serializable{
	
	private int ActID;
	private int UserID;
	private String Gender;
	private int Age;
	private String UserName;
	private String registerTime;
	
	/**
	 * Always returns null, so the Node id carries nothing for this record; its identity is held
	 * only in the int ids read by getActID and getUserID.
	 */
	@Override
	public String getId() {
		
		return null;
	}

	public int getActID() {
		return ActID;
	}

	public int getAge() {
		return Age;
	}

	public String getGender() {
		return Gender;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public int getUserID() {
		return UserID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setActID(int actID) {
		ActID = actID;
	}

	public void setAge(int age) {
		Age = age;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}
	
	

}
