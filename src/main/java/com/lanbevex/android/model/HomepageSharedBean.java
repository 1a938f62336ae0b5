/*
 * Wraps a list of shared items, each with an ID, a user ID, a type, a thumbnail URL and a name,
 * without any paging counters.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.ArrayList;

public class HomepageSharedBean extends Node implements Serializable {
	
	private ArrayList<HomepageSharedObj> data;
	
	public HomepageSharedBean() {
		// Starts empty so getData is non-null until setData is given something else.
		data = new ArrayList<HomepageSharedObj>();
	}
	
	/**
	 * Inner (non-static) class: each item needs an enclosing bean instance. Its getId and getID
	 * both return ID.
	 */
	public class HomepageSharedObj extends Node {
		
		private String ID;
		
		private String UserID;
		
		private String Type;
		
		private String ThumbnailUrl;
		
		private String TraceName;
		
		public String getID() {
			return ID;
		}
		
		@Override
		public String getId() {
			return ID;
		}
		
		public String getThumbnailUrl() {
			return ThumbnailUrl;
		}
		
		public String getTraceName() {
			return TraceName;
		}
		
		public String getType() {
			return Type;
		}
		
		public String getUserID() {
			return UserID;
		}
		
		public void setID(String iD) {
			ID = iD;
		}
		
		public void setThumbnailUrl(String thumbnailUrl) {
			ThumbnailUrl = thumbnailUrl;
		}
		
		public void setTraceName(String traceName) {
			TraceName = traceName;
		}
		
		public void setType(String type) {
			Type = type;
		}
		
		public void setUserID(String userID) {
			UserID = userID;
		}
	}
	
	public ArrayList<HomepageSharedObj> getData() {
		return data;
	}
	
	/**
	 * Always null; only the items carry identifiers.
	 */
	@Override
	public String getId() {
		return null;
	}
	
	public void setData(ArrayList<HomepageSharedObj> data) {
		this.data = data;
	}
	
}
