package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.util.List;

/**
 * A list of notices plus a timestamp. There is no constructor, so data stays null until setData is
 * called; check it before iterating.
 */
public class NoticeBean extends Node {

	private static final long serialVersionUID = 1L;
	
	/**
	 * A non-static inner class that does not extend Node, so it needs an enclosing NoticeBean to
	 * be created.
	 */
	public class Data {
		private String ID;
		private String CreateTime;
		private String IsValid;
		private String Content;
		private String ContentEng;
		private String LastChangeTime;
		/**
		 * This field is lower-case url, while its siblings are capitalised. Renaming any field
		 * changes the name under which reflection sees it.
		 */
		private String url;
		/**
		 * @return the iD
		 */
		public String getID() {
			return ID;
		}
		/**
		 * @return the createTime
		 */
		public String getCreateTime() {
			return CreateTime;
		}
		/**
		 * @return the isValid
		 */
		public String getIsValid() {
			return IsValid;
		}
		/**
		 * @return the content
		 */
		public String getContent() {
			return Content;
		}
		/**
		 * @return the contentEng
		 */
		public String getContentEng() {
			return ContentEng;
		}
		/**
		 * @return the lastChangeTime
		 */
		public String getLastChangeTime() {
			return LastChangeTime;
		}
		/**
		 * @param iD the iD to set
		 */
		public void setID(String iD) {
			this.ID = iD;
		}
		/**
		 * @param createTime the createTime to set
		 */
		public void setCreateTime(String createTime) {
			this.CreateTime = createTime;
		}
		/**
		 * @param isValid the isValid to set
		 */
		public void setIsValid(String isValid) {
			this.IsValid = isValid;
		}
		/**
		 * @param content the content to set
		 */
		public void setContent(String content) {
			this.Content = content;
		}
		/**
		 * @param contentEng the contentEng to set
		 */
		public void setContentEng(String contentEng) {
			this.ContentEng = contentEng;
		}
		/**
		 * @param lastChangeTime the lastChangeTime to set
		 */
		public void setLastChangeTime(String lastChangeTime) {
			this.LastChangeTime = lastChangeTime;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}

	private List<Data> data;
	/**
	 * A primitive int, so it reads 0 until set and holds at most 2,147,483,647.
	 */
	private int timestamp;
	
	/**
	 * @return the data
	 */
	public List<Data> getData() {
		return data;
	}
	/**
	 * @return the timestamp
	 */
	public int getTimestamp() {
		return timestamp;
	}
	/**
	 * @param data the data to set
	 */
	public void setData(List<Data> data) {
		this.data = data;
	}
	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The list wrapper has no ID of its own, so this always returns null.
	 */
	public String getId() {
		return null;
	}

}
