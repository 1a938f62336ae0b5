/*
 * Holds one page of application entries: string page counters Count, CurPage and TotalPage, plus a
 * list of MyApplicationObj items, each a set of string fields with plain getters and setters. The
 * constructor fills the counters with "0" and the list with an empty ArrayList, so a fresh bean
 * reads as an empty page rather than null. MyApplicationObj is a non-static inner class, so every
 * item needs an enclosing MyApplicationBean to be created, as in bean.new MyApplicationObj().
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.ArrayList;

public class MyApplicationBean extends Node implements Serializable {

	private String Count;
	private String CurPage;
	private String TotalPage;
	private ArrayList<MyApplicationObj> MyApplications;
	
	/**
	 * These defaults let callers parse the counters and loop over the list before any setter runs;
	 * "0" parses to 0 with Integer.parseInt.
	 */
	public MyApplicationBean() {
		super();
		this.Count = "0";
		this.CurPage = "0";
		this.TotalPage = "0";
		this.MyApplications = new ArrayList<MyApplicationObj>();
	}

	public String getCount() {
		return Count;
	}

	public String getCurPage() {
		return CurPage;
	}

	/**
	 * Returns the bean's own list reference, not a copy, so items added through it show up in this
	 * bean.
	 */
	public ArrayList<MyApplicationObj> getFavorites() {
		return MyApplications;
	}

	public String getTotalPage() {
		return TotalPage;
	}

	public void setCount(String value) {
		this.Count = value;
	}

	public void setCurPage(String value) {
		this.CurPage = value;
	}

	/**
	 * Stores the given reference as is; passing null makes getFavorites return null afterwards.
	 */
	public void setFavorites(ArrayList<MyApplicationObj> list) {
		this.MyApplications = list;
	}

	public void setTotalPage(String value) {
		this.TotalPage = value;
	}

	/**
	 * Returns null because the page wrapper has no ID field; only the items carry one.
	 */
	public String getId() {
		return null;
	}
	
	public class MyApplicationObj extends Node
	{			
		private String ID;
		private String CollectionID;
		private String TraceName;
		private String Author;
		private String Status;
		private String RefusedReason;
		private String CreateTime;
		private String UpdateTime;
		private String ThumbnailSmallUrl;
		
		public String getAuthor()
		{
			return Author;
		}
		
		public String getCollectionID() {
			return CollectionID;
		}
		
		public String getCreateTime() {
			return CreateTime;
		}
		
		public String getID() {
			return ID;
		}
		
		/**
		 * Reads the same ID field as getID, so both spellings always agree.
		 */
		public String getId() {
			return ID;
		}
		
		public String getRefusedReason() {
			return RefusedReason;
		}
		
		public String getStatus()
		{
			return Status;
		}
		
		public String getThumbnailSmallUrl() {
			return ThumbnailSmallUrl;
		}
		
		public String getTraceName() {
			return TraceName;
		}
		
		public String getUpdateTime() {
			return UpdateTime;
		}
		
		public void setAuthor(String value) {
			this.Author = value;
		}
		
		public void setCollectionID(String value) {
			this.CollectionID = value;
		}
		
		public void setCreateTime(String value) {
			this.CreateTime = value;
		}
		
		public void setID(String value) {
			this.ID = value;
		}
		
		public void setRefusedReason(String value) {
			this.RefusedReason = value;
		}
		
		public void setStatus(String value) {
			this.Status = value;
		}
		
		public void setThumbnailSmallUrl(String value) {
			this.ThumbnailSmallUrl = value;
		}
		
		public void setTraceName(String value) {
			this.TraceName = value;
		}
		
		public void setUpdateTime(String value) {
			this.UpdateTime = value;
		}
	}
}
