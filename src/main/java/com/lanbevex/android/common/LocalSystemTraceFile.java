/*
 * Caches trace strings by id under "SystemTrace_" keys and keeps an index list of those keys under
 * AllFileListOfSystemTrace so that all of them can be deleted together. addSystemTrace writes a
 * trace and then records its key in the index, and getSystemTrace reads one trace back.
 * removeAllFileListOfSystemTrace deletes each indexed key and then the index itself.
 */
package com.lanbevex.android.common;

import android.content.Context;

import com.lanbevex.android.utils.DataUtils;
import com.lanbevex.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * @describe 系统推荐跑迹数据
 */
public class LocalSystemTraceFile {

	/**
	 * 添加系统推荐或跑迹的数据
	 *
	 * @param context
	 * @return
	 */
	public static void addSystemTrace(final Context context,final String traceId, final String trace) {
		// Only 16-character ids with a non-empty trace are stored; a null traceId throws a
		// NullPointerException at length().
		if (traceId.length() != 16 || StringUtils.isEmpty(trace)) {
			return;
		}

		// The write and the index update run on a new thread, so the call returns before the data
		// is stored and a getSystemTrace right after it may still find nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String key = "SystemTrace_" + traceId;
				DataUtils.saveDataToLocate(context, key, trace); //将对应的缓存返回到key所对应的值

				addFileListOfSystemTrace(context,key);
			}
		}).start();
	}

	/**
	 * 添加当前关键key的集合到本地缓存中
	 *
	 * @param context
	 * @return
	 */
	public static void addFileListOfSystemTrace(Context context, String key) {
		//将key值添加入缓存中
		ArrayList<String> fileList;
		Object obj = DataUtils.loadDataFromLocate(context, "AllFileListOfSystemTrace");
		if (obj != null) {
			fileList = (ArrayList<String>) obj;
			// A key that is already indexed is not added again, so rewriting a trace keeps a
			// single index entry.
			if (fileList.contains(key)) {
				return;
			}
		} else {
			fileList = new ArrayList<>();
		}
		fileList.add(key);

		DataUtils.saveDataToLocate(context, "AllFileListOfSystemTrace", fileList); //将对应的缓存返回到key所对应的值
	}

	/**
	 * 返回当前关键key的集合
	 *
	 * @param context
	 * @return
	 */
	public static ArrayList<String> getFileListOfSystemTrace(Context context) {
		Object obj = DataUtils.loadDataFromLocate(context, "AllFileListOfSystemTrace");
		if (obj != null) {
			return (ArrayList<String>) obj;
		} else {
			return null;
		}
	}

	/**
	 * 返回系统推荐跑迹缓存的数据
	 *
	 * @param traceId
	 * @return
	 */
	public static String getSystemTrace(Context context, String traceId) {
		Object obj = DataUtils.loadDataFromLocate(context, "SystemTrace_" + traceId);
		if (obj != null) {
			return String.valueOf(obj);
		} else {
			return null;
		}
	}

	/**
	 * 删除系统推荐或跑迹的数据
	 *
	 * @param context
	 * @return
	 */
	public static boolean removeAllFileListOfSystemTrace(Context context) {
		Object obj = DataUtils.loadDataFromLocate(context, "AllFileListOfSystemTrace");
		boolean resBack = false;
		if (obj != null) {
			ArrayList<String> fileList = (ArrayList<String>) obj;
			for (String key : fileList) {
				// resBack ends up as the result of the last delete only, and it stays false when
				// the index is missing or empty.
				resBack = DataUtils.deleteDataToLocate(context, key);
			}

			DataUtils.deleteDataToLocate(context, "AllFileListOfSystemTrace");
		}

		return resBack;
	}
}
