/*
 * Describes one saved route for history display. The constructor takes the timing, length,
 * category and IDs from a history record and the encoded traces, colors and step data from a
 * string-keyed map. Traces are kept as one string per trace, produced by splitting the map's
 * "Traces" value on "#", and convertTraces joins them back. getColorList turns the "|"-separated
 * Colors string into integers when needed.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;
import com.lanbevex.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MapTraceHistoryBean extends Node {

	private String CreateTime; // 创建时间
	
	private String LikeCount; // 喜欢次数
	
	private String PhotoUrl; // 照片路径
	
	private String StartTime; // 开始时间
	
	private String FinishTime; // 完成时间
	
	private String TotalTimeSecond; // 完成时间(秒)
	
	private String OverallLength; // 总长度
	
	private String Category; // 运动类型
	
	private String DisplayName; // 自定义名称
	
	private String CollectionID;
	
	private String TracesPointsID;
	
	private String Step;
	
	private String Steps;
	
	private String[] Traces;
	
	private String CountyID;
	
	private String Colors;
	
	/**
	 * record and traceMap must both be non-null, or the first access throws NullPointerException.
	 * collectionID is stored as given rather than read from the record.
	 */
	public MapTraceHistoryBean(HistoryBean.Record record, String collectionID, HashMap<String, Object> traceMap) {
		
		StartTime = record.getStartTime();
		FinishTime = record.getFinishTime();
		TotalTimeSecond = record.getTotalTimeSecond();
		OverallLength = record.getOverallLength();
		Category = record.getCategory();
		CollectionID = collectionID;
		TracesPointsID = record.getTracesPointsID();
		CountyID = record.getCountyID();
		
		// Each map value is read with toString, so any object type is accepted. A missing or null
		// key leaves that field null. For example, "a#b#c" becomes three traces, and String.split
		// drops trailing empty pieces, so "a#b#" yields two.
		if (traceMap.get("Traces") != null) {
			Traces = traceMap.get("Traces").toString().split("#");
		}
		if (traceMap.get("Colors") != null) {
			Colors = traceMap.get("Colors").toString();
		}
		if (traceMap.get("Step") != null) {
			Step = traceMap.get("Step").toString();
		}
		if (traceMap.get("Steps") != null) {
			Steps = traceMap.get("Steps").toString();
		}
	}

	/**
	 * Rejoins the stored pieces with "#" through StringUtils.join. It returns "" rather than null
	 * when there are no traces.
	 */
	public String convertTraces() {
		if (Traces != null && Traces.length > 0) {
			return StringUtils.join(Traces, "#");
		}
		else {
			return "";
		}
	}
	
	public String getCategory() {
		return Category;
	}
	
	public String getCollectionID() {
		return CollectionID;
	}
	
	/** Parses the "|"-separated colors, or returns null if there are none. */
	public ArrayList<Integer> getColorList() {
		if (Colors == null || Colors.length() == 0) {
			return null;
		}
		
		ArrayList<Integer> colorList = new ArrayList<Integer>();
		
		// The bar is escaped because split takes a regular expression, where a bare "|" would
		// match the empty string. "1|2|3" yields [1, 2, 3].
		String[] strArr = Colors.split("\\|");
		
		for (String str : strArr) {
			// A piece that is not an integer, such as the empty one in "1||2", makes parseInt
			// throw NumberFormatException, and no partial list is returned.
			colorList.add(Integer.parseInt(str));
		}
		
		return colorList;
	}
	
	public String getColors() {
		return Colors;
	}
	
	public String getCountyID() {
		return CountyID;
	}
	
	public String getCreateTime() {
		return CreateTime;
	}
	
	public String getDisplayName() {
		return DisplayName;
	}
	
	public String getFinishTime() {
		return FinishTime;
	}
	
	/**
	 * Always null; CollectionID and TracesPointsID are the only identifiers this bean holds.
	 */
	@Override
	public String getId() {
		return null;
	}
	
	public String getLikeCount() {
		return LikeCount;
	}
	
	public String getOverallLength() {
		return OverallLength;
	}
	
	public String getPhotoUrl() {
		return PhotoUrl;
	}
	
	public String getStartTime() {
		return StartTime;
	}
	
	public String getStep() {
		return Step;
	}
	
	public String getSteps() {
		return Steps;
	}
	
	public String getTotalTimeSecond() {
		return TotalTimeSecond;
	}
	
	public String[] getTraces() {
		return Traces;
	}
	
	public String getTracesPointsID() {
		return TracesPointsID;
	}
	
	public void setCategory(String category) {
		Category = category;
	}
	
	public void setCollectionID(String collectionID) {
		CollectionID = collectionID;
	}
	
	public void setColors(String colors) {
		Colors = colors;
	}
	
	public void setCountyID(String countyID) {
		CountyID = countyID;
	}
	
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	
	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}
	
	public void setFinishTime(String finishTime) {
		FinishTime = finishTime;
	}
	
	public void setLikeCount(String likeCount) {
		LikeCount = likeCount;
	}
	
	public void setOverallLength(String overallLength) {
		OverallLength = overallLength;
	}
	
	public void setPhotoUrl(String photoUrl) {
		PhotoUrl = photoUrl;
	}
	
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}
	
	public void setStep(String step) {
		Step = step;
	}
	
	public void setSteps(String steps) {
		Steps = steps;
	}
	
	public void setTotalTimeSecond(String totalTimeSecond) {
		TotalTimeSecond = totalTimeSecond;
	}
	
	public void setTraces(String[] traces) {
		Traces = traces;
	}
	
	public void setTracesPointsID(String tracesPointsID) {
		TracesPointsID = tracesPointsID;
	}
	
}
