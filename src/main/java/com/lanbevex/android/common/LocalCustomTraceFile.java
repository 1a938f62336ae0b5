/*
 * Keeps each custom trace in DataUtils storage under a key built from its ID and records every key
 * in one stored list, so removeAllFileListOfCustomTrace can find and delete them all. The walk
 * data uses one fixed key and is independent of that list.
 */
package com.lanbevex.android.common;

import android.content.Context;

import com.lanbevex.android.utils.DataUtils;

import java.util.ArrayList;

/**
 * @describe 自定义轨迹数据
 * Each custom trace is cached in the file CustomTrace_ plus its ID, and those keys are listed in
 * AllFileListOfCustomTrace. The walk data of a trace being saved waits in Cur_WalkData.
 */
public class LocalCustomTraceFile {

	/**
	 * 添加自定义轨迹的数据
	 */
	public static void addCustomTrace(Context context, String traceId, String trace) {
		String key = "CustomTrace_" + traceId;
		DataUtils.saveDataToLocate(context, key, trace);
		// Saving the same trace ID again overwrites its data; because the key is already listed,
		// the list stays unchanged.
		addFileListOfCustomTrace(context, key);
	}

	/**
	 * 添加当前关键key的集合到本地缓存中
	 */
	private static void addFileListOfCustomTrace(Context context, String key) {
		ArrayList<String> fileList;
		Object obj = DataUtils.loadDataFromLocate(context, "AllFileListOfCustomTrace");
		if (obj != null) {
			// The stored object is cast unchecked, so it must be the ArrayList written below.
			fileList = (ArrayList<String>) obj;
			if (fileList.contains(key)) {
				return;
			}
		} else {
			fileList = new ArrayList<>();
		}
		fileList.add(key);

		// The whole list is saved again each time a new key is added.
		DataUtils.saveDataToLocate(context, "AllFileListOfCustomTrace", fileList);
	}

	/**
	 * 返回自定义轨迹缓存的数据, null when none is cached
	 */
	public static String getCustomTrace(Context context, String traceId) {
		Object obj = DataUtils.loadDataFromLocate(context, "CustomTrace_" + traceId);
		if (obj != null) {
			return String.valueOf(obj);
		} else {
			return null;
		}
	}

	/**
	 * 删除所有自定义轨迹的数据; true when the last listed file was deleted
	 */
	public static boolean removeAllFileListOfCustomTrace(Context context) {
		Object obj = DataUtils.loadDataFromLocate(context, "AllFileListOfCustomTrace");
		boolean resBack = false;
		if (obj != null) {
			ArrayList<String> fileList = (ArrayList<String>) obj;
			for (String key : fileList) {
				// resBack is overwritten by each delete, so it reports only the last key. An empty
				// or missing list gives false.
				resBack = DataUtils.deleteDataToLocate(context, key);
			}

			// The list itself is deleted even when some trace deletes failed.
			DataUtils.deleteDataToLocate(context, "AllFileListOfCustomTrace");
		}

		return resBack;
	}

	/**
	 * 保存轨迹点集合 ("lng,lat|lng,lat#..."), replacing any earlier one
	 */
	public static String addWalkData(Context context, String walkData) {
		// Returns whatever DataUtils.saveDataToLocate returns.
		return DataUtils.saveDataToLocate(context, "Cur_WalkData", walkData);
	}

	/**
	 * 返回轨迹点集合, an empty string when none is stored
	 */
	public static String getWalkData(Context context) {
		Object obj = DataUtils.loadDataFromLocate(context, "Cur_WalkData");
		return obj == null ? "" : String.valueOf(obj);
	}

	public static boolean removeWalkData(Context context) {
		return DataUtils.deleteDataToLocate(context, "Cur_WalkData");
	}
}
