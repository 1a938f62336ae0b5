/*
 * Holds one page of ranked user entries plus string paging counters that default to "0". Each
 * entry carries an integer No and an integer Total next to its ID, user ID, photo URL, user name
 * and signature. The entry list is created empty in the constructor.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.ArrayList;

public class HomepageSupermanBean extends Node implements Serializable {
	
	/**
	 * Count, CurPage and TotalPage are text, not numbers; parse them before doing arithmetic.
	 */
	private String Count = "0";
	
	private String CurPage = "0";
	
	private String TotalPage = "0";
	
	private ArrayList<HomepageSupermanObj> data;
	
	public HomepageSupermanBean() {
		// Starts empty, so callers can iterate without a null check unless setData is passed null.
		data = new ArrayList<HomepageSupermanObj>();
	}
	
	/**
	 * An inner (non-static) class, so an entry can only be created through an existing bean
	 * instance.
	 */
	public class HomepageSupermanObj extends Node {
		
		private String ID;
		
		private String UserID;
		
		private String PhotoUrl;
		
		private String UserName;
		
		/**
		 * No and Total are primitive ints, so an entry that never has them set reports 0 for both.
		 */
		private int No;
		
		private int Total;
		
		private String Signature;
		
		public String getID() {
			return ID;
		}
		
		/**
		 * Returns the same ID field as getID.
		 */
		@Override
		public String getId() {
			return ID;
		}
		
		public int getNo() {
			return No;
		}
		
		public String getPhotoUrl() {
			return PhotoUrl;
		}
		
		public String getSignature() {
			return Signature;
		}
		
		public int getTotal() {
			return Total;
		}
		
		public String getUserID() {
			return UserID;
		}
		
		public String getUserName() {
			return UserName;
		}
		
		public void setID(String iD) {
			ID = iD;
		}
		
		public void setNo(int no) {
			No = no;
		}
		
		public void setPhotoUrl(String photoUrl) {
			PhotoUrl = photoUrl;
		}
		
		public void setSignature(String signature) {
			Signature = signature;
		}
		
		public void setTotal(int total) {
			Total = total;
		}
		
		public void setUserID(String userID) {
			UserID = userID;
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
	
	public ArrayList<HomepageSupermanObj> getData() {
		return data;
	}
	
	/**
	 * Always null; the bean itself has no identifier.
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
	
	public void setData(ArrayList<HomepageSupermanObj> data) {
		this.data = data;
	}
	
	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}
	
}
