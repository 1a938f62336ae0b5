/*
 * Holds one page of list entries plus paging counters; each entry has an ID, an author ID, a photo
 * URL, a user name and an integer total. The counters start as the string "0" and the entry list
 * starts empty, so a new bean can be read before any setter runs.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.ArrayList;

public class HomepagePopularArtistBean extends Node implements Serializable {
	
	/**
	 * Count, CurPage and TotalPage are strings, so callers must parse them to get numbers.
	 */
	private String Count = "0";
	
	private String CurPage = "0";
	
	private String TotalPage = "0";
	
	private ArrayList<HomepagePopularArtistObj> data;
	
	public HomepagePopularArtistBean() {
		// Created here so getData returns an empty list rather than null until setData replaces
		// it.
		data = new ArrayList<HomepagePopularArtistObj>();
	}
	
	/**
	 * An inner (non-static) class, so each entry needs an enclosing bean instance; it reports its
	 * ID through both getID and getId.
	 */
	public class HomepagePopularArtistObj extends Node {
		private String ID;
		
		private String AuthorID;
		
		private String PhotoUrl;
		
		private String UserName;
		
		private int Total;
		
		public String getAuthorID() {
			return AuthorID;
		}
		
		public String getID() {
			return ID;
		}
		
		@Override
		public String getId() {
			return ID;
		}
		
		public String getPhotoUrl() {
			return PhotoUrl;
		}
		
		public int getTotal() {
			return Total;
		}
		
		public String getUserName() {
			return UserName;
		}
		
		public void setAuthorID(String authorID) {
			AuthorID = authorID;
		}
		
		public void setID(String iD) {
			ID = iD;
		}
		
		public void setPhotoUrl(String photoUrl) {
			PhotoUrl = photoUrl;
		}
		
		public void setTotal(int total) {
			Total = total;
		}
		
		public void setUserName(String userName) {
			UserName = userName;
		}
	}
	
	public String getCount() {
		return Count;
	}
	
	public String getCurPage() {
		return CurPage;
	}
	
	public ArrayList<HomepagePopularArtistObj> getData() {
		return data;
	}
	
	/**
	 * The page as a whole has no identifier, so this always returns null.
	 */
	@Override
	public String getId() {
		return null;
	}
	
	public String getTotalPage() {
		return TotalPage;
	}
	
	public void setCount(String count) {
		Count = count;
	}
	
	public void setCurPage(String curPage) {
		CurPage = curPage;
	}
	
	public void setData(ArrayList<HomepagePopularArtistObj> data) {
		this.data = data;
	}
	
	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}
	
}
