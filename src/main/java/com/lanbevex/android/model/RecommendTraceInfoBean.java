package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.util.List;

/**
 * Wrapper for recommended traces. There is no constructor, so data is null and timeStamp is 0
 * until they are set.
 */
public class RecommendTraceInfoBean extends Node {

	private List<Data> data;
	/**
	 * Spelled timeStamp with a capital S, with accessors getTimeStamp and setTimeStamp. NoticeBean
	 * uses getTimestamp, so code that handles both cannot call the two by one name.
	 */
	private int timeStamp;
	
	/**
	 * A non-static inner class that needs an enclosing instance. It is a different type from
	 * NoticeBean.Data even though the simple names match, so qualify it where both are in scope.
	 */
	public class Data {
		private String ID;
		private String Name;
		private String SubCategoryID;
		private String CategoryID;
		private String CountryID;
		private String ProvinceID;
		private String CityID;
		private String AreaID;
		/**
		 * Counts are strings. For LikeCount "12" and UnlikeCount "3", both must be parsed before
		 * computing 12 - 3 = 9.
		 */
		private String UseCount;
		private String UseCompleteCount;
		private String LikeCount;
		private String UnlikeCount;
		private String RecommendCount;
		/**
		 * The four thumbnail URLs are independent fields with no fallback between them, so any of
		 * them may be null while the others are set.
		 */
		private String ThumbnailUrl;
		private String ThumbnailSimpleUrl;
		private String ThumbnailSmallUrl;
		private String ThumbnailDetailUrl;
		private String OverallLength;
		private String CreateTime;
		/**
		 * @return the iD
		 */
		public String getID() {
			return ID;
		}
		/**
		 * @return the name
		 */
		public String getName() {
			return Name;
		}
		/**
		 * @return the subCategoryID
		 */
		public String getSubCategoryID() {
			return SubCategoryID;
		}
		/**
		 * @return the categoryID
		 */
		public String getCategoryID() {
			return CategoryID;
		}
		/**
		 * @return the countryID
		 */
		public String getCountryID() {
			return CountryID;
		}
		/**
		 * @return the provinceID
		 */
		public String getProvinceID() {
			return ProvinceID;
		}
		/**
		 * @return the cityID
		 */
		public String getCityID() {
			return CityID;
		}
		/**
		 * @return the areaID
		 */
		public String getAreaID() {
			return AreaID;
		}
		/**
		 * @return the useCount
		 */
		public String getUseCount() {
			return UseCount;
		}
		/**
		 * @return the useCompleteCount
		 */
		public String getUseCompleteCount() {
			return UseCompleteCount;
		}
		/**
		 * @return the likeCount
		 */
		public String getLikeCount() {
			return LikeCount;
		}
		/**
		 * @return the unlikeCount
		 */
		public String getUnlikeCount() {
			return UnlikeCount;
		}
		/**
		 * @return the recommendCount
		 */
		public String getRecommendCount() {
			return RecommendCount;
		}
		/**
		 * @return the thumbnailUrl
		 */
		public String getThumbnailUrl() {
			return ThumbnailUrl;
		}
		/**
		 * @return the thumbnailSimpleUrl
		 */
		public String getThumbnailSimpleUrl() {
			return ThumbnailSimpleUrl;
		}
		/**
		 * @return the thumbnailSmallUrl
		 */
		public String getThumbnailSmallUrl() {
			return ThumbnailSmallUrl;
		}
		/**
		 * @return the thumbnailDetailUrl
		 */
		public String getThumbnailDetailUrl() {
			return ThumbnailDetailUrl;
		}
		/**
		 * @return the overallLength
		 */
		public String getOverallLength() {
			return OverallLength;
		}
		/**
		 * @return the createTime
		 */
		public String getCreateTime() {
			return CreateTime;
		}
		/**
		 * @param iD the iD to set
		 */
		public void setID(String iD) {
			this.ID = iD;
		}
		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.Name = name;
		}
		/**
		 * @param subCategoryID the subCategoryID to set
		 */
		public void setSubCategoryID(String subCategoryID) {
			this.SubCategoryID = subCategoryID;
		}
		/**
		 * @param categoryID the categoryID to set
		 */
		public void setCategoryID(String categoryID) {
			this.CategoryID = categoryID;
		}
		/**
		 * @param countryID the countryID to set
		 */
		public void setCountryID(String countryID) {
			this.CountryID = countryID;
		}
		/**
		 * @param provinceID the provinceID to set
		 */
		public void setProvinceID(String provinceID) {
			this.ProvinceID = provinceID;
		}
		/**
		 * @param cityID the cityID to set
		 */
		public void setCityID(String cityID) {
			this.CityID = cityID;
		}
		/**
		 * @param areaID the areaID to set
		 */
		public void setAreaID(String areaID) {
			this.AreaID = areaID;
		}
		/**
		 * @param useCount the useCount to set
		 */
		public void setUseCount(String useCount) {
			this.UseCount = useCount;
		}
		/**
		 * @param useCompleteCount the useCompleteCount to set
		 */
		public void setUseCompleteCount(String useCompleteCount) {
			this.UseCompleteCount = useCompleteCount;
		}
		/**
		 * @param likeCount the likeCount to set
		 */
		public void setLikeCount(String likeCount) {
			this.LikeCount = likeCount;
		}
		/**
		 * @param unlikeCount the unlikeCount to set
		 */
		public void setUnlikeCount(String unlikeCount) {
			this.UnlikeCount = unlikeCount;
		}
		/**
		 * @param recommendCount the recommendCount to set
		 */
		public void setRecommendCount(String recommendCount) {
			this.RecommendCount = recommendCount;
		}
		/**
		 * @param thumbnailUrl the thumbnailUrl to set
		 */
		public void setThumbnailUrl(String thumbnailUrl) {
			this.ThumbnailUrl = thumbnailUrl;
		}
		/**
		 * @param thumbnailSimpleUrl the thumbnailSimpleUrl to set
		 */
		public void setThumbnailSimpleUrl(String thumbnailSimpleUrl) {
			this.ThumbnailSimpleUrl = thumbnailSimpleUrl;
		}
		/**
		 * @param thumbnailSmallUrl the thumbnailSmallUrl to set
		 */
		public void setThumbnailSmallUrl(String thumbnailSmallUrl) {
			this.ThumbnailSmallUrl = thumbnailSmallUrl;
		}
		/**
		 * @param thumbnailDetailUrl the thumbnailDetailUrl to set
		 */
		public void setThumbnailDetailUrl(String thumbnailDetailUrl) {
			this.ThumbnailDetailUrl = thumbnailDetailUrl;
		}
		/**
		 * @param overallLength the overallLength to set
		 */
		public void setOverallLength(String overallLength) {
			this.OverallLength = overallLength;
		}
		/**
		 * @param createTime the createTime to set
		 */
		public void setCreateTime(String createTime) {
			this.CreateTime = createTime;
		}
	}

	/**
	 * @return the data
	 */
	public List<Data> getData() {
		return data;
	}

	/**
	 * @return the timeStamp
	 */
	public int getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(List<Data> data) {
		// Stores the list reference as given, with no copy and no null check.
		this.data = data;
	}

	/**
	 * @param timeStamp the timeStamp to set
	 */
	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * The wrapper has no ID of its own, so this always returns null.
	 */
	public String getId() {
		return null;
	}

}
