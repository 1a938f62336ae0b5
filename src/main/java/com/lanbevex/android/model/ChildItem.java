/*
 * Holds a city name, its id and a flag as strings; the fields are public, so the getters and
 * setters are only one of two ways to reach them.
 */
package com.lanbevex.android.model;

import java.io.Serializable;

public class ChildItem implements Serializable {
	public String City;
	public String CityID;
	public String Flag;
	
	
	public String getCity() {
		return City;
	}
	public String getCityID() {
		return CityID;
	}
	public String getFlag() {
		return Flag;
	}
	public void setCity(String city) {
		City = city;
	}
	public void setCityID(String cityID) {
		CityID = cityID;
	}
	public void setFlag(String flag) {
		Flag = flag;
	}
	

}
