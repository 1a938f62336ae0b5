/*
 * Keeps a local history of run traces, grouped by month, in DataUtils storage. addCustomRunTrace
 * writes four things: the month object under "CustomRunTrace_" plus the month, the record's detail
 * map under "CustomRunTraceRecord_" plus its ID, the shared counters under
 * "CustomTraceHistoryInfo", and the month name in the index "AllFileListOfRunTrace". A second
 * index, "AllFileListOfCustomRunTraceRecord", lists detail IDs so they can be removed in bulk.
 * deleteCustomRunTrace undoes one record: it subtracts the counters and the length, drops the
 * record and deletes its detail file. LocalHistoryRoadFile reuses the detail-file and counter
 * methods.
 */
package com.lanbevex.android.common;

import android.content.Context;

import com.lanbevex.android.model.HistoryBean;
import com.lanbevex.android.utils.DataUtils;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class LocalHistoryCustomRunFile {
	/**
	 * 新增自定义跑迹库
	 */
	public static void addCustomRunTrace(Context context, HistoryBean.Record collection,String historyMonthID, String traces, String totalStep, String route){
		// The month key comes from the record's start time in the year-month pattern. If that
		// parse throws or gives an empty string, the current time is used instead. Records of the
		// same month therefore share one month object and one storage key.
		String month = "";
		
		try{
			month = DateUtils.converStringToString(collection.getStartTime(), "yyyy年MM月");
		}
		catch (Exception e){ }
		if (StringUtils.isEmpty(month))
		{
			try{
				month = DateUtils.converStringToString(DateUtils.getNow(), "yyyy年MM月");
			}
			catch (Exception e){ }
		}
		
		
		HistoryBean.HistoryObj customRunTrace = getCustomRunTrace(context,month);
		// A new month object is made only when nothing is stored for this month. historyMonthID is
		// used only here, as that object's ID; "-1" asks for a generated ID, which is "-" followed
		// by a random UUID.
		if (customRunTrace == null)
		{
			customRunTrace = new HistoryBean().new HistoryObj();
			if (historyMonthID.equals("-1"))
			{
				customRunTrace.setID("-" + UUID.randomUUID());
			}
			else
			{
				customRunTrace.setID(historyMonthID);
			}
			customRunTrace.setCreateTime(DateUtils.getNow());
			customRunTrace.setMonth(month);
			customRunTrace.setCollections(new ArrayList<HistoryBean.Record>());
			customRunTrace.setTotalLength("0");
		}
		// A record without a traces ID gets a generated one, so the detail file name and the later
		// delete lookup always have an ID to match.
		if (StringUtils.isEmpty(collection.getTracesPointsID()))
		{
			collection.setTracesPointsID("-" + UUID.randomUUID());
		}
		
		
		//计算总距离
		int totalLength = StringUtils.convertStringToInt(customRunTrace.getTotalLength());
		// The month's running length is kept as a string. For example, a stored "1200" plus a
		// record length of "300" is saved as "1500".
		totalLength += StringUtils.convertStringToInt(collection.getOverallLength());
		customRunTrace.setTotalLength(String.valueOf(totalLength));
		
		
		// isAdded records whether the search below placed the record; if it did not, the record is
		// appended at the end.
		boolean isAdded = false;
		int collectionsLen = customRunTrace.getCollections().size();
		//1.目前还没有集合
		if (collectionsLen == 0)
		{
			customRunTrace.getCollections().add(collection);
			isAdded = true;
		}
		//2.查找collection应该插入的索引
		else
		{
			for (int i=0; i<collectionsLen; i++)
			{
				HistoryBean.Record _collection = customRunTrace.getCollections().get(i);
				try{
					// The record goes in front of the first existing record for which
					// compareStringToString returns false. An exception from one comparison only
					// skips that index.
					if (!DateUtils.compareStringToString(_collection.getStartTime(), collection.getStartTime()))
					{
						customRunTrace.getCollections().add(i, collection);
						isAdded = true;
						break;
					}
				}
				catch(Exception e){}
			}
		}
		if (isAdded == false)
		{
			customRunTrace.getCollections().add(collection);
		}
		
		// The steps run in this order: the detail map is written first, which also adds its ID to
		// the detail index. Then the month object is written, then the run counters are updated,
		// and last the month joins the month index.
		String fileName = "CustomRunTrace_" + month;
		
		//保存customRunTraceRecord
		saveCustomRunTraceRecord(context, collection.getTracesPointsID(), traces, totalStep, route);
		//保存customRunTrace
		DataUtils.saveDataToLocate(context, fileName, customRunTrace);
		
		//增加历史记录信息
		saveCustomTraceHistoryInfo(context,"IsRun",StringUtils.convertStringToInt(collection.getOverallLength()),StringUtils.convertStringToInt(collection.getTotalTimeSecond()));
		
		addFileListOfCustomRunTrace(context,month);
	}
	
	/**
	 * 将月份加入自定义跑迹月份文件列表
	 */
	public static void addFileListOfCustomRunTrace(Context context,String month)
	{
		ArrayList<String> allFileList;
		
		// The month index has no duplicates: a month already present returns at once, with nothing
		// written.
		Object data = DataUtils.loadDataFromLocate(context, "AllFileListOfRunTrace");
		if (data != null) 
		{
			allFileList = (ArrayList<String>)data;
			if (allFileList.contains(month))
			{
				return;
			}
		}
		else
		{
			allFileList = new ArrayList<String>();
		}
		// The index is kept newest-first. For months A newer than B newer than C, inserting B into
		// [A, C] stops at index 1 and gives [A, B, C]. Each branch saves the list itself.
		boolean isAdded = false;
		int collectionsLen = allFileList.size();
		//1.目前还没有集合
		if (collectionsLen == 0)
		{
			allFileList.add(month);
			isAdded = true;
			
			DataUtils.saveDataToLocate(context, "AllFileListOfRunTrace", allFileList);
		}
		//2.查找month应该插入的索引;这里是按month月降序排序，即最新的在最前面
		else
		{
			for (int i=0; i<collectionsLen; i++)
			{
				String _month = allFileList.get(i);
				try{
					// Both months are parsed with the same year-month pattern. A month that fails
					// to parse skips that comparison, so a month that is never newer ends up
					// appended.
					if (DateUtils.converToDate(month,"yyyy年MM月").getTime() > DateUtils.converToDate(_month,"yyyy年MM月").getTime())
					{
						allFileList.add(i, month);
						isAdded = true;
						
						DataUtils.saveDataToLocate(context, "AllFileListOfRunTrace", allFileList);
						break;
					}
				}
				catch(Exception e){}
			}
		}
		// This also covers a month older than every entry: it is appended last.
		if (isAdded == false)
		{
			allFileList.add(month);
			
			DataUtils.saveDataToLocate(context, "AllFileListOfRunTrace", allFileList);
		}
	}
	
	/**
	 * 将跑迹记录ID加入跑迹记录文件列表
	 */
	public static void addFileListOfCustomRunTraceRecord(Context context,String tracesPointsID)
	{
		ArrayList<String> allFileList;
		
		// Unlike the month index, detail IDs are simply appended in call order. An ID already
		// present is a no-op.
		Object data = DataUtils.loadDataFromLocate(context, "AllFileListOfCustomRunTraceRecord");
		if (data != null) 
		{
			allFileList = (ArrayList<String>)data;
			if (allFileList.contains(tracesPointsID))
			{
				return;
			}
		}
		else
		{
			allFileList = new ArrayList<String>();
		}
		
		allFileList.add(tracesPointsID);
		
		DataUtils.saveDataToLocate(context, "AllFileListOfCustomRunTraceRecord", allFileList);
	}
	
	
	public static void deleteAllCustomRunTrace(Context context)
	{
		// Only the month files named in the index are deleted. The index itself, the detail files
		// and the counters are left in place.
		ArrayList<String> allFileList = getFileListOfCustomRunTrace(context);
		if (allFileList != null)
		{
			ArrayList<Object> allCustomRunTrace = new ArrayList<Object>();
			for (int i=0; i<allFileList.size(); i++)
			{
				String fileName = allFileList.get(i);
				DataUtils.deleteDataToLocate(context, "CustomRunTrace_" + fileName);
			}
		}
	}
	
	public static void deleteFileListOfCustomRunTraceRecord(Context context)
	{
		// A detail file is deleted only when it loads as non-null. The detail index is then
		// deleted as a whole.
		Object data = DataUtils.loadDataFromLocate(context, "AllFileListOfCustomRunTraceRecord");
		if (data != null) 
		{
			ArrayList<String> allFileList = (ArrayList<String>)data;
			for (int i=0; i<allFileList.size(); i++)
			{
				String fileName = allFileList.get(i);
				if (DataUtils.loadDataFromLocate(context, "CustomRunTraceRecord_" + fileName) != null)
				{
					DataUtils.deleteDataToLocate(context, "CustomRunTraceRecord_" + fileName);
				}
			}
			
			DataUtils.deleteDataToLocate(context, "AllFileListOfCustomRunTraceRecord");
		}
	}
	
	
	public static void deleteCustomTraceHistoryInfo(Context context)
	{
		DataUtils.deleteDataToLocate(context, "CustomTraceHistoryInfo");
	}
	
	public static void deleteWillDeleteFile(Context context)
	{
		// The pending-delete list is removed only if one is stored.
		Object data = DataUtils.loadDataFromLocate(context,"WillDeleteFile");
		if (data != null) 
		{
			DataUtils.deleteDataToLocate(context, "WillDeleteFile");
		}
	}
	
	public static void addWillDeleteFile(Context context,String collectionID,String historyMonthID)
	{
		ArrayList<HashMap<String, String>> willDeleteFile;
		
		// Each call appends one map with the keys "collectionID" and "historyMonthID". Repeated
		// calls with the same pair add repeated entries.
		Object data = DataUtils.loadDataFromLocate(context,"WillDeleteFile");
		if (data != null) 
		{
			willDeleteFile = (ArrayList<HashMap<String, String>>)data;
		}
		else
		{
			willDeleteFile = new ArrayList<HashMap<String, String>>();
		}
		
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("collectionID", collectionID);
		info.put("historyMonthID", historyMonthID);
		willDeleteFile.add(info);
		
		DataUtils.saveDataToLocate(context, "WillDeleteFile", willDeleteFile);
		
	}
	
	/**
	 * 移除自定义跑迹库
	 * @return true/false
	 */
	public static boolean deleteCustomRunTrace(Context context,String historyMonthID, String collectionID)
	{
		// The storage key is "CustomRunTrace_" plus historyMonthID, so the caller must pass the
		// month string that addCustomRunTrace stored the record under.
		HistoryBean.HistoryObj customRunTrace = getCustomRunTrace(context,historyMonthID);
		if (customRunTrace != null && customRunTrace.getCollections() != null && customRunTrace.getCollections().size() != 0)
		{
			ArrayList<HistoryBean.Record> collections = customRunTrace.getCollections();
			for (int i=0; i<collections.size(); i++)
			{
				HistoryBean.Record collection = collections.get(i);
				// Only the first record whose traces ID equals collectionID is removed. Its
				// counters are reversed before it leaves the list, because they are read from it.
				if (collection.getTracesPointsID().equals(collectionID))
				{
					//移除历史记录信息
					removeCustomTraceHistoryInfo(context,"IsRun",StringUtils.convertStringToInt(collection.getOverallLength()),StringUtils.convertStringToInt(collection.getTotalTimeSecond()));
					
					//计算总距离
					int totalLength = StringUtils.convertStringToInt(customRunTrace.getTotalLength());
					// The month total is reduced by the record's length, mirroring the addition in
					// addCustomRunTrace.
					totalLength -= StringUtils.convertStringToInt(collection.getOverallLength());
					customRunTrace.setTotalLength(String.valueOf(totalLength));
					
					//移除集合
					customRunTrace.getCollections().remove(i);
					//移除customRunTraceRecord
					removeCustomRunTraceRecord(context, collectionID);
					
					break;
				}
			}
			//保存customRunTrace
			DataUtils.saveDataToLocate(context, "CustomRunTrace_" + historyMonthID, customRunTrace);
			// true means only that the month existed and had records. The month object is saved
			// and true is returned even when no ID matched.
			return true;
		}
		
		// false is returned when the month file is missing, has no list, or has an empty list.
		return false;
	}
	
	/**
	 * 获取之前移除自定义跑迹文件
	 * @return 待删除记录数组
	 */
	public static ArrayList<HashMap<String, String>> getWillDeleteFile(Context context)
	{
		Object data = DataUtils.loadDataFromLocate(context, "WillDeleteFile");
		if (data != null) 
		{
			return (ArrayList<HashMap<String, String>>)data;
		}
		else
		{
			return null;
		}
		
	}
	
	
	/**
	 * 获取指定自定义跑迹月集合
	 * @return 自定义跑迹月集合：objCollection
	 */
	public static HistoryBean.HistoryObj getCustomRunTrace(Context context,String historyMonthID)
	{
		// Returns null when nothing is stored for that month key.
		Object data = DataUtils.loadDataFromLocate(context, "CustomRunTrace_" + historyMonthID);
		if (data != null) 
		{
			return (HistoryBean.HistoryObj)data;
		}
		return null;
	}
	
	/**
	 * 获取指定跑迹记录
	 * @return 跑迹记录：HashMap<String, Object>
	 */
	public static HashMap<String, Object> getCustomRunTraceRecord(Context context,String collectionID)
	{
		// The map holds "Traces", "Step" and "Steps", as written by saveCustomRunTraceRecord.
		// Returns null if the file is missing.
		Object data = DataUtils.loadDataFromLocate(context, "CustomRunTraceRecord_" + collectionID);
		if (data != null) 
		{
			return (HashMap<String,Object>)data;
		}
		return null;
	}
	
	/**
	 * 保存指定跑迹记录
	 */
	public static void saveCustomRunTraceRecord(Context context,String collectionID,String traces, String totalStep, String route)
	{
		// "Step" stores totalStep and "Steps" stores route. The ID is registered in the detail
		// index before the file is written; saving again overwrites the file without adding a
		// duplicate.
		HashMap<String, Object> customalrunTraceRecord = new HashMap<String, Object>();
		customalrunTraceRecord.put("Traces", traces);
		customalrunTraceRecord.put("Step", totalStep);
		customalrunTraceRecord.put("Steps", route);
		
		String fileName = "CustomRunTraceRecord_" + collectionID;
		addFileListOfCustomRunTraceRecord(context,collectionID);
		DataUtils.saveDataToLocate(context, fileName, customalrunTraceRecord);
	}
	
	
	/**
	 * 移除指定跑迹记录
	 */
	public static HashMap<String, Object> removeCustomRunTraceRecord(Context context,String collectionID)
	{
		String fileName = "CustomRunTraceRecord_" + collectionID;
		// The index entry is removed only when the detail file existed.
		Object data = DataUtils.loadDataFromLocate(context, fileName);
		if (data != null) 
		{
			DataUtils.deleteDataToLocate(context, fileName);
			
			removeFileListOfCustomRunTraceRecord(context,collectionID);
		}
		
		// The return value is always null.
		return null;
	}
	
	
	public static void removeFileListOfCustomRunTraceRecord(Context context,String collectionID)
	{
		Object data = DataUtils.loadDataFromLocate(context, "AllFileListOfCustomRunTraceRecord");
		if (data != null) 
		{
			ArrayList<String> allFileList = (ArrayList<String>)data;
			// ArrayList.remove(Object) drops the first equal entry. The list is saved only when it
			// contained the ID.
			if (allFileList.contains(collectionID))
			{
				allFileList.remove(collectionID);
				
				DataUtils.saveDataToLocate(context,"AllFileListOfCustomRunTraceRecord", allFileList);
			}
		}
	}
	
	
	/**
	 * 获取全部自定义跑迹月份集合数组
	 * @return 自定义跑迹月份集合
	 */
	public static ArrayList<String> getFileListOfCustomRunTrace(Context context)
	{
		// Returns null when no month has ever been indexed.
		Object data = DataUtils.loadDataFromLocate(context, "AllFileListOfRunTrace");
		if (data != null) 
		{
			return (ArrayList<String>)data;
		}
		else
		{
			return null;
		}
		
	}
	
	/**
	 * 获取全部自定义跑迹库
	 * @return 所有自定义跑迹月：customRunTracesList
	 */
	public static ArrayList<HistoryBean.HistoryObj> getCustomRunTrace(Context context)
	{
		// Returns null, not an empty list, when there is no index. Otherwise month objects come
		// back in index order, newest first, and months whose file is missing are skipped.
		ArrayList<HistoryBean.HistoryObj> customGetRunTrace = null;
		ArrayList<String> allFileList = getFileListOfCustomRunTrace(context);
		if (allFileList != null)
		{
			customGetRunTrace = new ArrayList<HistoryBean.HistoryObj>();
			for (int i=0; i<allFileList.size(); i++)
			{
				String fileName = allFileList.get(i);
				Object data = DataUtils.loadDataFromLocate(context, "CustomRunTrace_" + fileName);
				if (data != null) 
				{
					customGetRunTrace.add((HistoryBean.HistoryObj)data);
				}
			}
		}
		return customGetRunTrace;
	}
	
	/**
	 * 获取指定跑迹历史记录
	 * @return 自定义跑迹历史记录：objCustomTraceHistoryInfo
	 */
	public static HashMap<String, Integer> getCustomTraceHistoryInfo(Context context)
	{
		// Returns null until the first save. Callers fall back to the zeroed map.
		Object data = DataUtils.loadDataFromLocate(context, "CustomTraceHistoryInfo");
		if (data != null) 
		{
			return (HashMap<String, Integer>)data;
		}
		return null;
	}
	
	/** The nine history counters, each 0, for a history that has none stored yet. */
	private static HashMap<String, Integer> zeroCustomTraceHistoryInfo()
	{
		HashMap<String, Integer> customTrackHistoryInfo = new HashMap<String, Integer>();
		customTrackHistoryInfo.put("TotalMile", 0);
		customTrackHistoryInfo.put("TotalRunMile", 0);
		customTrackHistoryInfo.put("TotalRoadMile", 0);
		customTrackHistoryInfo.put("TotalTime", 0);
		customTrackHistoryInfo.put("TotalRunTime", 0);
		customTrackHistoryInfo.put("TotalRoadTime", 0);
		customTrackHistoryInfo.put("TotalNum", 0);
		customTrackHistoryInfo.put("TotalRunNum", 0);
		customTrackHistoryInfo.put("TotalMapRunNum", 0);
		return customTrackHistoryInfo;
	}

	public static void saveCustomTraceHistoryInfo(Context context,String locusType,int locusTotalMile,int locusTotaltime)
	{
		// Every call adds to TotalMile, TotalTime and TotalNum. "IsRun" also adds to the Run
		// counters, and "IsNavigate" adds to the Road counters and TotalMapRunNum. Any other type
		// touches only the overall totals.
		HashMap<String, Integer> customTrackHistoryInfo = getCustomTraceHistoryInfo(context);
		if (customTrackHistoryInfo == null)
		{
			customTrackHistoryInfo = zeroCustomTraceHistoryInfo();
		}
		
		// Each of the nine keys must be present, because unboxing a missing Integer throws
		// NullPointerException. Example: TotalMile 1000 and TotalRunMile 400, plus an "IsRun"
		// record of 250, become 1250 and 650, and TotalNum rises by 1.
		int totalMile = customTrackHistoryInfo.get("TotalMile");
		totalMile += locusTotalMile;
		int totalRunMile = customTrackHistoryInfo.get("TotalRunMile");
		int totalRoadMile = customTrackHistoryInfo.get("TotalRoadMile");
		int totalTime = customTrackHistoryInfo.get("TotalTime");
		totalTime += locusTotaltime;
		int totalRunTime = customTrackHistoryInfo.get("TotalRunTime");
		int totalRoadTime = customTrackHistoryInfo.get("TotalRoadTime");
		int totalNum = customTrackHistoryInfo.get("TotalNum");
		totalNum += 1;
		int totalRunNum = customTrackHistoryInfo.get("TotalRunNum");
		int totalMapRunNum = customTrackHistoryInfo.get("TotalMapRunNum");
		
		if (locusType.equals("IsRun"))
		{
			totalRunMile += locusTotalMile;
			totalRunTime += locusTotaltime;
			totalRunNum += 1;
		}
		else if (locusType.equals("IsNavigate"))
		{
			totalRoadMile += locusTotalMile;
			totalRoadTime += locusTotaltime;
			totalMapRunNum += 1;
		}
		
		customTrackHistoryInfo.put("TotalMile", totalMile);
		customTrackHistoryInfo.put("TotalRunMile", totalRunMile);
		customTrackHistoryInfo.put("TotalRoadMile", totalRoadMile);
		customTrackHistoryInfo.put("TotalTime", totalTime);
		customTrackHistoryInfo.put("TotalRunTime", totalRunTime);
		customTrackHistoryInfo.put("TotalRoadTime", totalRoadTime);
		customTrackHistoryInfo.put("TotalNum", totalNum);
		customTrackHistoryInfo.put("TotalRunNum", totalRunNum);
		customTrackHistoryInfo.put("TotalMapRunNum", totalMapRunNum);
		
		// The Latest_ entries describe only the most recent save. Finish time is the current epoch
		// time in seconds, cast to int.
		customTrackHistoryInfo.put("Latest_OverallLength", locusTotalMile);
		customTrackHistoryInfo.put("Latest_FinishTime", (int)(System.currentTimeMillis() / 1000));
        customTrackHistoryInfo.put("Latest_TotalTime", locusTotaltime);
        
        DataUtils.saveDataToLocate(context, "CustomTraceHistoryInfo", customTrackHistoryInfo);
	}
	
	public static void removeCustomTraceHistoryInfo(Context context,String locusType,int locusTotalMile,int locusTotaltime)
	{
		// This mirrors saveCustomTraceHistoryInfo with subtraction, but leaves the Latest_ entries
		// untouched.
		HashMap<String, Integer> customTrackHistoryInfo = getCustomTraceHistoryInfo(context);
		if (customTrackHistoryInfo == null)
		{
			customTrackHistoryInfo = zeroCustomTraceHistoryInfo();
		}
        
		int totalMile = customTrackHistoryInfo.get("TotalMile");
		totalMile -= locusTotalMile;
		int totalRunMile = customTrackHistoryInfo.get("TotalRunMile");
		int totalRoadMile = customTrackHistoryInfo.get("TotalRoadMile");
		int totalTime = customTrackHistoryInfo.get("TotalTime");
		totalTime -= locusTotaltime;
		int totalRunTime = customTrackHistoryInfo.get("TotalRunTime");
		int totalRoadTime = customTrackHistoryInfo.get("TotalRoadTime");
		int totalNum = customTrackHistoryInfo.get("TotalNum");
		totalNum -= 1;
		int totalRunNum = customTrackHistoryInfo.get("TotalRunNum");
		int totalMapRunNum = customTrackHistoryInfo.get("TotalMapRunNum");
		
		if (locusType.equals("IsRun"))
		{
			totalRunMile -= locusTotalMile;
			totalRunTime -= locusTotaltime;
			totalRunNum -= 1;
		}
		else if (locusType.equals("IsNavigate"))
		{
			totalRoadMile -= locusTotalMile;
			totalRoadTime -= locusTotaltime;
			totalMapRunNum -= 1;
		}
		
		// If any counter would go below zero, the method returns without saving, so none of the
		// subtractions are kept. Example: TotalRunNum 0 and an "IsRun" removal give -1, and the
		// stored map is left as it was.
		if (totalMile < 0 || totalRunMile < 0||totalRoadMile < 0||totalTime < 0||totalRunTime < 0||totalRoadTime < 0||totalNum < 0||totalRunNum < 0||totalMapRunNum < 0)
		{
			return;
		}
		
		customTrackHistoryInfo.put("TotalMile", totalMile);
		customTrackHistoryInfo.put("TotalRunMile", totalRunMile);
		customTrackHistoryInfo.put("TotalRoadMile", totalRoadMile);
		customTrackHistoryInfo.put("TotalTime", totalTime);
		customTrackHistoryInfo.put("TotalRunTime", totalRunTime);
		customTrackHistoryInfo.put("TotalRoadTime", totalRoadTime);
		customTrackHistoryInfo.put("TotalNum", totalNum);
		customTrackHistoryInfo.put("TotalRunNum", totalRunNum);
		customTrackHistoryInfo.put("TotalMapRunNum", totalMapRunNum);
        
        DataUtils.saveDataToLocate(context, "CustomTraceHistoryInfo", customTrackHistoryInfo);
	}
}
