/*
 * Keeps a local history of route traces, grouped by month. Month objects are stored under
 * "SystemTrace_" plus the month, and the months are listed newest-first in
 * "AllFileListOfRoadTrace". Detail files and the shared counters are handled through
 * LocalHistoryCustomRunFile with the type "IsNavigate", so route and run records share the detail
 * index and the totals.
 */
package com.lanbevex.android.common;

import android.content.Context;

import com.lanbevex.android.model.HistoryBean;
import com.lanbevex.android.utils.DataUtils;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.UUID;

public class LocalHistoryRoadFile {

	/**
	 * 将月份加入路线轨迹月份文件列表
	 */
	public static void addFileListOfCustomRoadTrace(Context context,String month)
	{
		ArrayList<String> allFileList;
		
		Object data = DataUtils.loadDataFromLocate(context, "AllFileListOfRoadTrace");
		if (data != null) 
		{
			allFileList = (ArrayList<String>)data;
			// A month already in the index returns at once. Otherwise the month is inserted before
			// the first older month, keeping the list newest-first. Each branch saves the list
			// itself.
			if (allFileList.contains(month))
			{
				return;
			}
		}
		else
		{
			allFileList = new ArrayList<String>();
		}
		boolean isAdded = false;
		int collectionsLen = allFileList.size();
		//1.目前还没有集合
		if (collectionsLen == 0)
		{
			allFileList.add(month);
			isAdded = true;
			
			DataUtils.saveDataToLocate(context, "AllFileListOfRoadTrace", allFileList);
		}
		//2.查找month应该插入的索引;这里是按month月降序排序，即最新的在最前面
		else
		{
			for (int i=0; i<collectionsLen; i++)
			{
				String _month = allFileList.get(i);
				try{
					// A month that fails to parse skips that comparison. A month newer than none
					// of the entries is appended at the end.
					if (DateUtils.converToDate(month,"yyyy年MM月").getTime() > DateUtils.converToDate(_month,"yyyy年MM月").getTime())
					{
						allFileList.add(i, month);
						isAdded = true;
						
						DataUtils.saveDataToLocate(context, "AllFileListOfRoadTrace", allFileList);
						break;
					}
				}
				catch(Exception e){}
			}
		}
		if (isAdded == false)
		{
			allFileList.add(month);
			
			DataUtils.saveDataToLocate(context, "AllFileListOfRoadTrace", allFileList);
		}
	}
	
	/**
	 * 新增路线轨迹库
	 */
	public static void addCustomRoadTrace(Context context,HistoryBean.Record collection,String historyMonthID, String traces, String totalStep, String route){
		// The month key comes from the start time, or from the current time if that fails.
		// historyMonthID is used only as the ID of a newly created month object, and "-1" asks for
		// "-" plus a random UUID.
		String month = "";
		
		
		try {
			month = DateUtils.converStringToString(collection.getStartTime(), "yyyy年MM月");
		} catch (Exception e) { }
		if (StringUtils.isEmpty(month))
		{
			try {
				month = DateUtils.converStringToString(DateUtils.getNow(), "yyyy年MM月");
			} catch (Exception e) { }
		}
		
		HistoryBean.HistoryObj customRoadTrace = getCustomRoadTrace(context,month);
		if (customRoadTrace == null)
		{
			customRoadTrace = new HistoryBean().new HistoryObj();
			if (historyMonthID.equals("-1"))
			{
				customRoadTrace.setID("-" + UUID.randomUUID());
			}
			else
			{
				customRoadTrace.setID(historyMonthID);
			}
			customRoadTrace.setCreateTime(DateUtils.getNow());
			customRoadTrace.setMonth(month);
			customRoadTrace.setCollections(new ArrayList<HistoryBean.Record>());
			customRoadTrace.setTotalLength("0");
		}
		if (StringUtils.isEmpty(collection.getTracesPointsID()))
		{
			collection.setTracesPointsID("-" + UUID.randomUUID());
		}
		
		
		//计算总距离
		int totalLength = StringUtils.convertStringToInt(customRoadTrace.getTotalLength());
		totalLength += StringUtils.convertStringToInt(collection.getOverallLength());
		customRoadTrace.setTotalLength(String.valueOf(totalLength));
		
		
		boolean isAdded = false;
		int collectionsLen = customRoadTrace.getCollections().size();
		//1.目前还没有集合
		if (collectionsLen == 0)
		{
			customRoadTrace.getCollections().add(collection);
			isAdded = true;
		}
		//2.查找collection应该插入的索引
		else
		{
			for (int i=0; i<collectionsLen; i++)
			{
				HistoryBean.Record _collection = customRoadTrace.getCollections().get(i);
				try{
					// The record goes in front of the first existing record for which
					// compareStringToString returns false. An exception from one comparison only
					// skips that index.
					if (!DateUtils.compareStringToString(_collection.getStartTime(), collection.getStartTime()))
					{
						customRoadTrace.getCollections().add(i, collection);
						isAdded = true;
						break;
					}
				}
				catch(Exception e){}
			}
		}
		// A record that is not placed by the search is appended last.
		if (isAdded == false)
		{
			customRoadTrace.getCollections().add(collection);
		}
		
		// The order is the same as for run traces: the detail map (plus its index entry), then the
		// month object, then the "IsNavigate" counters, then the month index.
		String fileName = "SystemTrace_" + month;
		
		//保存customRoadTraceRecord
		LocalHistoryCustomRunFile.saveCustomRunTraceRecord(context,collection.getTracesPointsID(),traces,totalStep,route);
		//保存customRoadTrace
		DataUtils.saveDataToLocate(context, fileName, customRoadTrace);
		
		//增加历史记录信息
		LocalHistoryCustomRunFile.saveCustomTraceHistoryInfo(context,"IsNavigate",StringUtils.convertStringToInt(collection.getOverallLength()),StringUtils.convertStringToInt(collection.getTotalTimeSecond()));
		
		addFileListOfCustomRoadTrace(context,month);
	}
	
	/**
	 * 移除路线轨迹库
	 * @return true/false
	 */
	public static boolean deleteCustomRoadTrace(Context context,String historyMonthID, String collectionID)
	{
		// The key is "SystemTrace_" plus historyMonthID, so the month string used when adding must
		// be passed here.
		HistoryBean.HistoryObj customRoadTrace = getCustomRoadTrace(context,historyMonthID);
		if (customRoadTrace != null && customRoadTrace.getCollections() != null && customRoadTrace.getCollections().size() != 0)
		{
			ArrayList<HistoryBean.Record> collections = customRoadTrace.getCollections();
			for (int i=0; i<collections.size(); i++)
			{
				HistoryBean.Record collection = collections.get(i);
				// The first record with a matching traces ID has its "IsNavigate" counters
				// reversed, its length subtracted, its list entry removed and its detail file
				// deleted.
				if (collection.getTracesPointsID().equals(collectionID))
				{
					//移除历史记录信息
					LocalHistoryCustomRunFile.removeCustomTraceHistoryInfo(context,"IsNavigate",StringUtils.convertStringToInt(collection.getOverallLength()),StringUtils.convertStringToInt(collection.getTotalTimeSecond()));
					
					//计算总距离
					int totalLength = StringUtils.convertStringToInt(customRoadTrace.getTotalLength());
					totalLength -= StringUtils.convertStringToInt(collection.getOverallLength());
					customRoadTrace.setTotalLength(String.valueOf(totalLength));
					
					//移除集合
					customRoadTrace.getCollections().remove(i);
					//移除customRoadTraceRecord
					LocalHistoryCustomRunFile.removeCustomRunTraceRecord(context, collectionID);
					
					break;
				}
			}
			//保存customRoadTrace
			DataUtils.saveDataToLocate(context, "SystemTrace_" + historyMonthID, customRoadTrace);
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * 获取全部路线轨迹月份集合数组
	 * @return 路线轨迹月份集合
	 */
	public static ArrayList<String> getFileListOfCustomRoadTrace(Context context)
	{
		Object data = DataUtils.loadDataFromLocate(context, "AllFileListOfRoadTrace");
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
	 * 获取指定自定义月集合
	 * @return 自定义月集合：objCollection
	 */
	public static HistoryBean.HistoryObj getCustomRoadTrace(Context context,String historyMonthID)
	{
		// Returns null when no month object is stored under that key.
		Object data = DataUtils.loadDataFromLocate(context, "SystemTrace_" + historyMonthID);
		if (data != null) 
		{
			return (HistoryBean.HistoryObj)data;
		}
		return null;
	}
	
	/**
	 * 获取全部路线轨迹库
	 * @return 所有自定义月：customRoadTracesList
	 */
	public static ArrayList<HistoryBean.HistoryObj> getCustomRoadTrace(Context context)
	{
		// Returns null when there is no index. Otherwise month objects come back newest first, and
		// months whose file is missing are skipped.
		ArrayList<HistoryBean.HistoryObj> customRoadTrace = null;
		ArrayList<String> allFileList = getFileListOfCustomRoadTrace(context);
		if (allFileList != null)
		{
			customRoadTrace = new ArrayList<HistoryBean.HistoryObj>();
			for (int i=0; i<allFileList.size(); i++)
			{
				String fileName = allFileList.get(i);
				Object data = DataUtils.loadDataFromLocate(context, "SystemTrace_" + fileName);
				if (data != null) 
				{
					customRoadTrace.add((HistoryBean.HistoryObj)data);
				}
			}
		}
		return customRoadTrace;
	}
	
	/**
	 * 删除所有路线轨迹库
	 */
	public static void deleteAllCustomRoadTrace(Context context)
	{
		// For each indexed month, every record's counters are reversed and its detail file deleted
		// before the month file goes. Each reversal loads and saves the counters separately, and a
		// reversal that would drive a counter below zero is not saved.
		ArrayList<String> allFileList = getFileListOfCustomRoadTrace(context);
		if (allFileList != null)
		{
			ArrayList<Object> allCustomRoadTraceList = new ArrayList<Object>();
			for (int i=0; i<allFileList.size(); i++)
			{
				String fileName = allFileList.get(i);
				HistoryBean.HistoryObj customRoadTrace = getCustomRoadTrace(context, fileName);
				if (customRoadTrace != null && customRoadTrace.getCollections() != null)
				{
					for (HistoryBean.Record collection : customRoadTrace.getCollections())
					{
						//移除历史记录信息
						LocalHistoryCustomRunFile.removeCustomTraceHistoryInfo(context,"IsNavigate",StringUtils.convertStringToInt(collection.getOverallLength()),StringUtils.convertStringToInt(collection.getTotalTimeSecond()));
						//移除customRoadTraceRecord
						LocalHistoryCustomRunFile.removeCustomRunTraceRecord(context, collection.getTracesPointsID());
					}
				}
				// Month files and their detail files are removed; the index stays.
				DataUtils.deleteDataToLocate(context, "SystemTrace_" + fileName);
			}
		}
	}
}
