/*
 * Holds one page of published entries: string counters Count, CurPage and TotalPage plus a list of
 * MyPublishedObj items. Each item is a flat record of thirty string fields covering identifiers,
 * names, counters, location names and thumbnail URLs, none of them parsed or checked here. The
 * constructor sets the counters to "0" and the list to an empty ArrayList, while item fields stay
 * null until their setters run. MyPublishedObj is a non-static inner class, so an item can only be
 * built through an existing MyPublishedBean, for example bean.new MyPublishedObj().
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.ArrayList;

public class MyPublishedBean extends Node implements Serializable {

	private String Count;
	private String CurPage;
	private String TotalPage;
	private ArrayList<MyPublishedObj> MyPublishedTraces;
	
	/**
	 * Starting values mean a bean that was never filled reads as page 0 of 0 with no entries
	 * instead of failing on a null list or counter.
	 */
	public MyPublishedBean() {
		super();
		this.Count = "0";
		this.CurPage = "0";
		this.TotalPage = "0";
		this.MyPublishedTraces = new ArrayList<MyPublishedObj>();
	}

	public String getCount() {
		return Count;
	}

	public String getCurPage() {
		return CurPage;
	}

	/**
	 * Hands back the bean's own list reference, so adding to or clearing it changes this bean.
	 */
	public ArrayList<MyPublishedObj> getMyPublished() {
		return MyPublishedTraces;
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
	 * Keeps the caller's list without copying; null is stored too and then returned by
	 * getMyPublished.
	 */
	public void setMyPublished(ArrayList<MyPublishedObj> list) {
		this.MyPublishedTraces = list;
	}

	public void setTotalPage(String value) {
		this.TotalPage = value;
	}

	/**
	 * Returns null, since the wrapper itself has no ID field; only the items carry one.
	 */
	public String getId() {
		return null;
	}
	
	/**
	 * Every counter, ID and length here is a String, so a caller needing arithmetic must parse it
	 * and handle null or non-numeric text itself; for example UseCount "12" parses to 12, while a
	 * null UseCount makes Integer.parseInt throw NumberFormatException.
	 */
	public class MyPublishedObj extends Node
	{			
		private String ID;
		private String CollectionID;
		private String Name;
		private String Alias;
		private String UseCount;
		private String CreateTime;
		private String UpdateTime;
		private String CountryID;
		private String OverallLength;
		private String ProvinceID;
		private String CityID;
		private String CategoryID;
		private String SubCategoryID;
		private String NeedIntegral;
		private String LikeCount;
		private String ThumbnailUrl;
		private String Sort;
		private String SubCategoryName;
		private String CategoryName;
		private String BrowseCount;
		private String CountryName;
		private String SourceFrom;
		private String UseCompleteCount;
		private String AreaID;
		private String AreaName;
		private String CityName;
		private String ProvinceName;
		private String ThumbnailGalleryUrl;
		private String TransparentThumbnailUrl;
		private String RunCount;
		
		public String getAlias() {
			return Alias;
		}
		
		public String getAreaID() {
			return AreaID;
		}
		
		public String getAreaName() {
			return AreaName;
		}
		
		public String getBrowseCount() {
			return BrowseCount;
		}
		
		public String getCategoryID() {
			return CategoryID;
		}
		
		public String getCategoryName() {
			return CategoryName;
		}
		
		public String getCityID() {
			return CityID;
		}
		
		public String getCityName() {
			return CityName;
		}
		
		public String getCollectionID() {
			return CollectionID;
		}
		
		public String getCountryID() {
			return CountryID;
		}
		
		public String getCountryName() {
			return CountryName;
		}
		
		public String getCreateTime()
		{
			return CreateTime;
		}
		
		public String getID() {
			return ID;
		}
		
		/**
		 * Returns the ID field, the same value as getID.
		 */
		public String getId() {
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
		
		public String getRunCount() {
			return RunCount;
		}
		
		public String getSort() {
			return Sort;
		}

		public String getSourceFrom() {
			return SourceFrom;
		}
		
		public String getSubCategoryID() {
			return SubCategoryID;
		}
		
		public String getSubCategoryName() {
			return SubCategoryName;
		}
		
		public String getThumbnailGalleryUrl() {
			return ThumbnailGalleryUrl;
		}
		
		public String getThumbnailUrl() {
			return ThumbnailUrl;
		}
		
		public String getTransparentThumbnailUrl() {
			return TransparentThumbnailUrl;
		}
		
		public String getUpdateTime() {
			return UpdateTime;
		}

		public String getUseCompleteCount() {
			return UseCompleteCount;
		}

		public String getUseCount() {
			return UseCount;
		}
		
		public void setAlias(String value) {
			this.Alias = value;
		}
		
		/**
		 * The parameter is spelled areaID and the field AreaID, so the bare name on the left
		 * refers to the field; the same holds for the other setters written without this.
		 */
		public void setAreaID(String areaID) {
			AreaID = areaID;
		}

		public void setAreaName(String areaName) {
			AreaName = areaName;
		}
		
		public void setBrowseCount(String browseCount) {
			BrowseCount = browseCount;
		}

		public void setCategoryID(String categoryID) {
			CategoryID = categoryID;
		}
		
		public void setCategoryName(String categoryName) {
			CategoryName = categoryName;
		}

		public void setCityID(String cityID) {
			CityID = cityID;
		}
		
		public void setCityName(String cityName) {
			CityName = cityName;
		}

		public void setCollectionID(String value) {
			this.CollectionID = value;
		}

		public void setCountryID(String countryID) {
			CountryID = countryID;
		}
		
		public void setCountryName(String countryName) {
			CountryName = countryName;
		}

		public void setCreateTime(String value) {
			this.CreateTime = value;
		}

		public void setID(String value) {
			this.ID = value;
		}
		
		public void setLikeCount(String likeCount) {
			LikeCount = likeCount;
		}
		
		public void setName(String value) {
			this.Name = value;
		}
		
		public void setNeedIntegral(String needIntegral) {
			NeedIntegral = needIntegral;
		}
		
		/**
		 * Here the parameter has the field's exact name and hides it, so this. is what makes the
		 * assignment reach the field; without it the parameter would be assigned to itself and the
		 * field would stay unchanged.
		 */
		public void setOverallLength(String OverallLength) {
			this.OverallLength = OverallLength;
		}
		
		public void setProvinceID(String provinceID) {
			ProvinceID = provinceID;
		}
		
		public void setProvinceName(String provinceName) {
			ProvinceName = provinceName;
		}
		
		public void setRunCount(String runCount) {
			RunCount = runCount;
		}
		
		public void setSort(String sort) {
			Sort = sort;
		}
		
		public void setSourceFrom(String sourceFrom) {
			SourceFrom = sourceFrom;
		}
		
		public void setSubCategoryID(String subCategoryID) {
			SubCategoryID = subCategoryID;
		}
		
		public void setSubCategoryName(String subCategoryName) {
			SubCategoryName = subCategoryName;
		}
		
		public void setThumbnailGalleryUrl(String thumbnailGalleryUrl) {
			ThumbnailGalleryUrl = thumbnailGalleryUrl;
		}

		public void setThumbnailUrl(String value) {
			this.ThumbnailUrl = value;
		}
		
		public void setTransparentThumbnailUrl(String transparentThumnailUrl) {
			TransparentThumbnailUrl = transparentThumnailUrl;
		}

		public void setUpdateTime(String updateTime) {
			UpdateTime = updateTime;
		}

		public void setUseCompleteCount(String useCompleteCount) {
			UseCompleteCount = useCompleteCount;
		}

		public void setUseCount(String useCount) {
			UseCount = useCount;
		}
	}
}
