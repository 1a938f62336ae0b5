/*
 * A flat holder for a system-provided route: naming, location, category, counters, thumbnail URLs
 * in several sizes and the route geometry as a two-dimensional Point array. Nearly every value is
 * stored as a string exactly as set, including counts, flags and coordinates, so any numeric or
 * boolean meaning is decided by the caller. Only AuthorID and TraceCount are ints. No field is
 * derived from another, and no method does more than get or set.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

public class MapTraceSystemBean extends Node {
	
	private String AreaID;
	
	/**
	 * AuthorID is an int while every other ID here is a string, so a caller comparing IDs across
	 * fields must convert one side.
	 */
	private int AuthorID;
	
	private String CategoryID;
	
	private String CityID;
	
	private String CityName;
	
	private String CountryID;
	
	private String CreateTime;
	
	private String ID;
	
	/**
	 * LikeCount, RecommendCount, UnlikeCount, UseCount and UseCompleteCount are strings, so
	 * comparing them as text orders "10" before "9". Parse them first.
	 */
	private String LikeCount;
	
	private String Name;
	
	/**
	 * Kept as text; nothing here checks or converts it.
	 */
	private String NeedIntegral;
	
	private String OverallLength;
	
	private String ProvinceID;
	
	private String ProvinceName;
	
	private String RecommendCount;
	
	private String SourceFrom;
	
	private String SubCategoryID;
	
	private String ThumbnailDetailUrl;
	
	private String ThumbnailGalleryUrl;
	
	private String ThumbnailSimpleUrl;
	
	private String ThumbnailSmallUrl;
	
	private String ThumbnailUrl;
	
	/**
	 * Set independently of Traces; setTraces does not update it, and it is not computed from the
	 * array length.
	 */
	private int TraceCount;
	
	/**
	 * Indexed as Traces[trace][point]. The array stays null until setTraces and is stored and
	 * returned without copying here, so changes made by a caller through it show up in this bean.
	 */
	private Point[][] Traces;
	
	private String UnlikeCount;
	
	private String UpdateTime;
	
	/**
	 * A string rather than a boolean, so what counts as "on" depends on the values callers put
	 * here.
	 */
	private String UseAudioNavigation;
	
	private String UseCompleteCount;
	
	private String UseCount;
	
	
	public String getAreaID() {
		return AreaID;
	}
	
	public int getAuthorID() {
		return AuthorID;
	}
	
	public String getCategoryID() {
		return CategoryID;
	}
	
	public String getCityID() {
		return CityID;
	}
	
	public String getCityName() {
		return CityName;
	}
	
	public String getCountryID() {
		return CountryID;
	}
	
	public String getCreateTime() {
		return CreateTime;
	}
	
	/**
	 * Always null, while getID returns the stored ID; callers needing the identifier must use
	 * getID.
	 */
	@Override
	public String getId() {
		return null;
	}
	
	public String getID() {
		return ID;
	}
	
	public String getLikeCount() {
		return LikeCount;
	}
	
	public String getName() {
		return Name;
	}
	
	public String getNeedIntegral() {
		return NeedIntegral;
	}
	
	public String getOverallLength() {
		return OverallLength;
	}
	
	public String getProvinceID() {
		return ProvinceID;
	}
	
	public String getProvinceName() {
		return ProvinceName;
	}
	
	public String getRecommendCount() {
		return RecommendCount;
	}
	
	public String getSourceFrom() {
		return SourceFrom;
	}
	
	public String getSubCategoryID() {
		return SubCategoryID;
	}
	
	public String getThumbnailDetailUrl() {
		return ThumbnailDetailUrl;
	}
	
	public String getThumbnailGalleryUrl() {
		return ThumbnailGalleryUrl;
	}
	
	public String getThumbnailSimpleUrl() {
		return ThumbnailSimpleUrl;
	}
	
	public String getThumbnailSmallUrl() {
		return ThumbnailSmallUrl;
	}
	
	public String getThumbnailUrl() {
		return ThumbnailUrl;
	}
	
	public int getTraceCount() {
		return TraceCount;
	}
	
	public Point[][] getTraces() {
		return Traces;
	}
	
	public String getUnlikeCount() {
		return UnlikeCount;
	}
	
	public String getUpdateTime() {
		return UpdateTime;
	}
	
	public String getUseAudioNavigation() {
		return UseAudioNavigation;
	}
	
	public String getUseCompleteCount() {
		return UseCompleteCount;
	}
	
	public String getUseCount() {
		return UseCount;
	}
	
	public void setAreaID(String areaID) {
		AreaID = areaID;
	}
	
	public void setAuthorID(int authorID) {
		AuthorID = authorID;
	}
	
	public void setCategoryID(String categoryID) {
		CategoryID = categoryID;
	}
	
	public void setCityID(String cityID) {
		CityID = cityID;
	}
	
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	
	public void setCountryID(String countryID) {
		CountryID = countryID;
	}
	
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	
	public void setID(String iD) {
		ID = iD;
	}
	
	public void setLikeCount(String likeCount) {
		LikeCount = likeCount;
	}
	
	public void setName(String name) {
		Name = name;
	}
	
	public void setNeedIntegral(String needIntegral) {
		NeedIntegral = needIntegral;
	}
	
	public void setOverallLength(String overallLength) {
		OverallLength = overallLength;
	}
	
	public void setProvinceID(String provinceID) {
		ProvinceID = provinceID;
	}
	
	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}
	
	public void setRecommendCount(String recommendCount) {
		RecommendCount = recommendCount;
	}
	
	public void setSourceFrom(String sourceFrom) {
		SourceFrom = sourceFrom;
	}
	
	public void setSubCategoryID(String subCategoryID) {
		SubCategoryID = subCategoryID;
	}
	
	public void setThumbnailDetailUrl(String thumbnailDetailUrl) {
		ThumbnailDetailUrl = thumbnailDetailUrl;
	}
	
	public void setThumbnailGalleryUrl(String thumbnailGalleryUrl) {
		ThumbnailGalleryUrl = thumbnailGalleryUrl;
	}
	
	public void setThumbnailSimpleUrl(String thumbnailSimpleUrl) {
		ThumbnailSimpleUrl = thumbnailSimpleUrl;
	}
	
	public void setThumbnailSmallUrl(String thumbnailSmallUrl) {
		ThumbnailSmallUrl = thumbnailSmallUrl;
	}
	
	public void setThumbnailUrl(String thumbnailUrl) {
		ThumbnailUrl = thumbnailUrl;
	}
	
	public void setTraceCount(int traceCount) {
		TraceCount = traceCount;
	}
	
	public void setTraces(Point[][] traces) {
		Traces = traces;
	}
	
	public void setUnlikeCount(String unlikeCount) {
		UnlikeCount = unlikeCount;
	}
	
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	
	public void setUseAudioNavigation(String useAudioNavigation) {
		UseAudioNavigation = useAudioNavigation;
	}
	
	public void setUseCompleteCount(String useCompleteCount) {
		UseCompleteCount = useCompleteCount;
	}
	
	public void setUseCount(String useCount) {
		UseCount = useCount;
	}
	
	
	/**
	 * An inner (non-static) class, so a Point can only be created through an existing bean
	 * instance. Unlike the point type in MapTraceCustomBean it holds only strings, with no time,
	 * distance or altitude.
	 */
	public class Point {
		/**
		 * Latitude and longitude stay text here, and no parsing or range check happens in this
		 * class.
		 */
		private String lng;
		
		private String lat;
		
		/**
		 * Each is-flag is a string, not a boolean; this class gives no value a fixed meaning.
		 */
		private String isBasePoint;
		
		private String isCircle;
		
		/**
		 * The spelling "isNavegation" is used by both the getter and setter, so code reading this
		 * field must use it as written.
		 */
		private String isNavegation;
		
		private String isTraceEndPoint; // 轨迹点的结束点
		
		/**
		 * Kept as text and independent of the other flags; setting it changes nothing else in the
		 * point.
		 */
		private String isSelected;
		
		private String strokeColor; // 轨迹点的颜色
		
		private String strokeOpacity; // 透明度
		
		private  String  strokeWeight; // 轨迹宽度
		
		public String getIsBasePoint() {
			return isBasePoint;
		}
		
		public String getIsCircle() {
			return isCircle;
		}
		
		public String getIsNavegation() {
			return isNavegation;
		}
		
		public String getIsSelected() {
			return isSelected;
		}
		
		public String getIsTraceEndPoint() {
			return isTraceEndPoint;
		}
		
		public String getLat() {
			return lat;
		}
		
		public String getLng() {
			return lng;
		}
		
		public String getStrokeColor() {
			return strokeColor;
		}
		
		public String getStrokeOpacity() {
			return strokeOpacity;
		}
		
		public String getStrokeWeight() {
			return strokeWeight;
		}
		
		public void setIsBasePoint(String isBasePoint) {
			this.isBasePoint = isBasePoint;
		}
		
		public void setIsCircle(String isCircle) {
			this.isCircle = isCircle;
		}
		
		public void setIsNavegation(String isNavegation) {
			this.isNavegation = isNavegation;
		}
		
		public void setIsSelected(String isSelected) {
			this.isSelected = isSelected;
		}
		
		public void setIsTraceEndPoint(String isTraceEndPoint) {
			this.isTraceEndPoint = isTraceEndPoint;
		}
		
		public void setLat(String lat) {
			this.lat = lat;
		}
		
		public void setLng(String lng) {
			this.lng = lng;
		}
		
		public void setStrokeColor(String strokeColor) {
			this.strokeColor = strokeColor;
		}
		
		public void setStrokeOpacity(String strokeOpacity) {
			this.strokeOpacity = strokeOpacity;
		}
		
		public void setStrokeWeight(String strokeWeight) {
			this.strokeWeight = strokeWeight;
		}
		
	}
}
