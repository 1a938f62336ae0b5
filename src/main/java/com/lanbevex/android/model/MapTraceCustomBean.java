/*
 * Collects one recorded route as a list of traces, each a list of points, together with per-minute
 * step samples and location and timing fields. Traces are added one at a time through addTrace,
 * which drops very short ones and keeps TraceCount in step. convertTraces and convertSteps then
 * flatten the points and steps into delimited strings, returning null when there is nothing to
 * encode. Points and steps are inner classes, so each must be created through an existing bean
 * instance, and serializing one also serializes its bean.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;
import com.lanbevex.android.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class MapTraceCustomBean extends Node implements Serializable {
	
	/** (serial version) */
	private static final long serialVersionUID = 1L;
	
	private String ID;
	
	/**
	 * Each inner list is one trace, in point order; it stays null until the first addTrace or
	 * setCollections.
	 */
	private ArrayList<ArrayList<Point>> collections;
	
	private ArrayList<CustomStep> steps;
	
	private ArrayList<Integer> colors;

	private String CountryID;
	
	private String ProvinceID;
	
	private String CityID;
	
	private String CountyID;
	
	private String AreaID;
	
	private String mapTraceSystemID;
	
	private String CollectionID;
	
	private String StartTime;
	
	private String TotalTimeSecond;
	
	private String FinishTime;
	
	private String OverallLength;
	
	private String Category;
	
	private String IsFinished;
	
	/**
	 * Step is a single int kept apart from the steps list; nothing here derives one from the
	 * other.
	 */
	private int Step;
	
	/**
	 * Counts the traces added through addTrace; setCollections and setTraceCount change the list
	 * and the count separately.
	 */
	private int TraceCount;
	
	private boolean IsUploaded;
	
	/** Adds a trace only if it has more than two points. */
	public void addTrace(ArrayList<Point> trace) {
		// A trace of 0, 1 or 2 points is ignored and leaves TraceCount unchanged; a 3-point trace
		// is kept.
		if (trace.size() <= 2) {
			return;
		}
		
		// The list is created lazily, and the count is reset to 0 at the same moment so it matches
		// the new, empty list.
		if (collections == null) {
			collections = new ArrayList<ArrayList<Point>>();
			TraceCount = 0;
		}
		
		collections.add(trace);
		
		TraceCount++;
	}
	
	/** Steps as "minuteStep,minuteStepLength" joined by "|", or null if there are none. */
	public String convertSteps() {
		if (steps != null && steps.size() > 0) {
			// Example: steps (5, 120.0) and (10, 250.5) give "5,120.0|10,250.5".
			String stepStr = "";
			
			int len = steps.size();
			
			for (int i = 0; i < len; i++) {
				
				if (i > 0) {
					stepStr += "|";
				}
				
				CustomStep step = steps.get(i);
				
				// Locale.US keeps the decimal point a '.', so it never clashes with the ',' field
				// separator on devices whose locale uses a decimal comma.
				stepStr += String.format(Locale.US, "%d,%.1f", step.getMinuteStep(), step.getMinuteStepLength());
			}
			
			return stepStr;
		}
		else {
			return null;
		}
	}
	
	/** Points joined by "|", traces joined by "#", or null if there are no traces. */
	public String convertTraces() {
		if (collections != null && collections.size() > 0) {
			String traceStr = "";
			
			int traceCount = collections.size();
			
			for (int i = 0; i < traceCount; i++) {
				ArrayList<Point> trace = collections.get(i);
				
				// Null or empty traces are skipped and add nothing to the output.
				if (trace != null && trace.size() != 0) {
					String curTraceStr = "";
					
					int pointCount = trace.size();
					
					for (int j = 0; j < pointCount; j++) {
						if (j > 0) {
							curTraceStr += "|";
						}
						
						Point point = trace.get(j);
						if (point != null) {
							// Each point becomes time, distance truncated to an int, longitude,
							// latitude, mile count and altitude. For example, 30, 12.9, 116.4,
							// 39.9, 0, 50 gives "30,12,116.400000,39.900000,0,50", since %f writes
							// six decimals.
							curTraceStr += String.format(Locale.US, "%d,%d,%f,%f,%d,%d", point.getCurTime(), (int) point.getDistance(), point.getLng(),
									point.getLat(), point.getMileCount(), point.getAltitude());
						}
					}
					
					// A trace contributes only if it produced text, and a "#" goes before every
					// trace after the first index.
					if (!StringUtils.isEmpty(curTraceStr)) {
						if (i > 0) {
							traceStr += "#";
						}
						
						traceStr += curTraceStr;
					}
				}
			}
			
			return traceStr;
		}
		else {
			return null;
		}
	}
	
	public String getAreaID() {
		return AreaID;
	}
	
	public String getCategory() {
		return Category;
	}
	
	public String getCityID() {
		return CityID;
	}
	
	public String getCollectionID() {
		return CollectionID;
	}
	
	public ArrayList<ArrayList<Point>> getCollections() {
		return collections;
	}
	
	public String getCountryID() {
		return CountryID;
	}
	
	public String getCountyID() {
		return CountyID;
	}
	
	public String getFinishTime() {
		return FinishTime;
	}
	
	@Override
	public String getId() {
		return null;
	}
	
	public String getID() {
		return ID;
	}
	
	public String getIsFinished() {
		return IsFinished;
	}
	
	public boolean getIsUploaded() {
		return IsUploaded;
	}
	
	public String getMapTraceSystemID() {
		return mapTraceSystemID;
	}
	
	public String getOverallLength() {
		return OverallLength;
	}
	
	public String getProvinceID() {
		return ProvinceID;
	}
	
	public String getStartTime() {
		return StartTime;
	}
	
	public int getStep() {
		return Step;
	}
	
	public ArrayList<CustomStep> getSteps() {
		return steps;
	}
	
	public String getTotalTimeSecond() {
		return TotalTimeSecond;
	}
	
	public int getTraceCount() {
		return TraceCount;
	}
	
	public void setAreaID(String areaID) {
		AreaID = areaID;
	}
	
	public void setCategory(String category) {
		Category = category;
	}
	
	public void setCityID(String cityID) {
		CityID = cityID;
	}
	
	public void setCollectionID(String collectionID) {
		CollectionID = collectionID;
	}
	
	public void setCollections(ArrayList<ArrayList<Point>> collections) {
		this.collections = collections;
	}
	
	public void setCountryID(String countryID) {
		CountryID = countryID;
	}
	
	public void setCountyID(String countyID) {
		CountyID = countyID;
	}
	
	public void setFinishTime(String finishTime) {
		FinishTime = finishTime;
	}
	
	public void setID(String iD) {
		ID = iD;
	}
	
	public void setIsFinished(String isFinished) {
		IsFinished = isFinished;
	}
	
	public void setIsUploaded(boolean isUploaded) {
		IsUploaded = isUploaded;
	}
	
	public void setMapTraceSystemID(String mapTraceSystemID) {
		this.mapTraceSystemID = mapTraceSystemID;
	}
	
	public void setOverallLength(String overallLength) {
		OverallLength = overallLength;
	}
	
	public void setProvinceID(String provinceID) {
		ProvinceID = provinceID;
	}
	
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}
	
	public void setStep(int step) {
		Step = step;
	}
	
	public void setSteps(ArrayList<CustomStep> steps) {
		this.steps = steps;
	}
	
	public void setTotalTimeSecond(String totalTimeSecond) {
		TotalTimeSecond = totalTimeSecond;
	}
	
	public void setTraceCount(int traceCount) {
		TraceCount = traceCount;
	}
	
	@SuppressWarnings("serial")
	public class Point implements Serializable {
		private int curTime;
		
		private double lng;
		
		private double lat;
		
		private int altitude;
		
		private double distance;
		
		private int mileCount;
		
		public int getAltitude() {
			return altitude;
		}
		
		public int getCurTime() {
			return curTime;
		}
		
		public double getDistance() {
			return distance;
		}
		
		public double getLat() {
			return lat;
		}
		
		public double getLng() {
			return lng;
		}
		
		public int getMileCount() {
			return mileCount;
		}
		
		public void setAltitude(double altitude) {
			// The cast truncates toward zero, so 45.8 is stored as 45 and -3.7 as -3.
			this.altitude = (int) altitude;
		}
		
		public void setAltitude(int altitude) {
			this.altitude = altitude;
		}
		
		public void setCurTime(int curTime) {
			this.curTime = curTime;
		}
		
		public void setDistance(double distance) {
			this.distance = distance;
		}
		
		public void setLat(double lat) {
			this.lat = lat;
		}
		
		public void setLng(double lng) {
			this.lng = lng;
		}
		
		public void setMileCount(int mileCount) {
			this.mileCount = mileCount;
		}
		
	}
	
	@SuppressWarnings("serial")
	public class CustomStep implements Serializable {
		/**
		 * One sample: minuteStep is written with %d and minuteStepLength with one decimal by
		 * convertSteps.
		 */
		private int minuteStep;
		
		private double minuteStepLength;
		
		public int getMinuteStep() {
			return minuteStep;
		}
		
		public double getMinuteStepLength() {
			return minuteStepLength;
		}
		
		public void setMinuteStep(int minuteStep) {
			this.minuteStep = minuteStep;
		}
		
		public void setMinuteStepLength(double minuteStepLength) {
			this.minuteStepLength = minuteStepLength;
		}
	}

	/**
	 * Exposes the constant serialVersionUID; it has no link to any instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
