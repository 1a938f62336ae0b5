/*
 * Keeps the state of the run in progress in local storage through DataUtils, with one key per
 * value and most keys prefixed "Cur_": start and finish time strings, area code, a "|"-joined run
 * summary, the trace as a MapTraceCustomBean of point segments, and marked steps. Trace points
 * pass through addCurTracePoints, which queues each batch in RunnerQueue and folds the whole queue
 * into the stored bean. getCurMapTraceCustomBean waits on the shared isAddCurTracePoints flag
 * before it reads. deleteAllFiles clears the run keys once a run is over.
 */
package com.lanbevex.android.common;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.utils.DataUtils;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.RunnerQueue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @describe 当前运行中的数据（标识放在Cur的后面）
 */
public class LocalRunningFile {

	/**
	 * 将开始跑的时间放入本地缓存
	 * @param context
	 * @return
	 */
	public static String addStartTime(Context context) {
		// Stores the current time as yyyy-MM-dd HH:mm:ss under Cur_StartTime and returns whatever
		// DataUtils.saveDataToLocate returns; each call overwrites the previous start time.
		String result = DataUtils.saveDataToLocate(context, "Cur_StartTime", DateUtils.converToString(new Date(), "yyyy-MM-dd HH:mm:ss")); //将对应的缓存返回到key所对应的值
		return result;
	}

	/**
	 * 返回开始跑的时间字符串
	 * @param context
	 * @return
	 */
	public static String getStartTime(Context context) {
		Object obj = DataUtils.loadDataFromLocate(context, "Cur_StartTime");
		if (obj != null) {
			// Returns null when nothing is stored; otherwise the stored object as text, which is
			// the formatted string addStartTime wrote.
			return String.valueOf(obj);
		} else {
			return null;
		}
	}

	/**
	 * 添加当前地点的行政编码
	 *
	 * @param context
	 * @return
	 */
	public static String addAdcode(Context context, String adcode) {
		String result = DataUtils.saveDataToLocate(context, "Cur_Adcode", adcode);
		return result;
	}

	/**
	 * 返回当前地点的行政编码字符串
	 *
	 * @param context
	 * @return
	 */
	public static String getAdcode(Context context) {
		Object obj = DataUtils.loadDataFromLocate(context, "Cur_Adcode");
		if (obj != null) {
			return String.valueOf(obj);
		} else {
			return null;
		}
	}

	/**
	 * 将结束跑的时间放入本地缓存
	 * @param context
	 * @return
	 */
	public static String addFinishedTime(Context context) {
		// Uses the same time pattern as addStartTime but its own key, so start and finish are kept
		// side by side.
		String result = DataUtils.saveDataToLocate(context, "Cur_FinishedTime", DateUtils.converToString(new Date(), "yyyy-MM-dd HH:mm:ss")); //将对应的缓存返回到key所对应的值
		return result;
	}

	/**
	 * 返回结束跑的时间字符串
	 *
	 * @param context
	 * @return
	 */
	public static String getFinishedTime(Context context) {
		Object obj = DataUtils.loadDataFromLocate(context, "Cur_FinishedTime");
		if (obj != null) {
			return String.valueOf(obj);
		} else {
			return null;
		}
	}

	/**
	 *
	 * @param context
	 * @param sportType 运动类型
	 * @param length 距离 (人数累计奔跑总里程)
	 * @param time 时间 (人数累计奔跑总时间)
	 * @param calories 热量
	 * @param percentageMileage 完成百分比 (里程)
	 * @return
	 */
	public static String addRunDataInfo(Context context, int sportType, double length, int time, String calories, String percentageMileage){
		// Joins the five values with '|' in the fixed order that getRunDataInfo splits on, so (1,
		// 3.5, 1200, "210", "35") is stored as "1|3.5|1200|210|35". A '|' inside calories or
		// percentageMileage would shift the later fields.
		String result = DataUtils.saveDataToLocate(context, "Cur_RunDataInfo", sportType + "|" + length + "|" + time + "|" + calories + "|" + percentageMileage); //将对应的缓存返回到key所对应的值
		return result;
	}

	/**
	 * 返回用户输入的运动数据
	 * @param context
	 * @return
	 */
	public static String[] getRunDataInfo(Context context) {
		Object obj = DataUtils.loadDataFromLocate(context, "Cur_RunDataInfo");
		if (obj != null) {
			String temp = String.valueOf(obj);
			// Splits on a literal '|', escaped because split takes a regex, giving index 0
			// sportType through index 4 percentageMileage; split drops trailing empty strings, so
			// an empty percentageMileage yields only four elements.
			String[] tArr = temp.split("\\|");
			return tArr;
		} else {
			return null;
		}
	}

	/**
	 * 将标准跑道的信息放入本地缓存
	 *
	 * @param context
	 * @return
	 */
	public static String addPlaygroundImgUrl(Context context, String url) {
		String result = DataUtils.saveDataToLocate(context, "PlaygroundImgUrl", url); //将对应的缓存返回到key所对应的值
		return result;
	}

	/**
	 * 返回标准跑道的信息
	 *
	 * @param context
	 * @return
	 */
	public static String getPlaygroundImgUrl(Context context) {
		Object obj = DataUtils.loadDataFromLocate(context, "PlaygroundImgUrl");
		if (obj != null) {
			return obj.toString();
		} else {
			return null;
		}
	}

	/**
	 * Set true only while addCurTracePoints drains the queue into the stored trace and reset after
	 * the write; getCurMapTraceCustomBean polls it so it does not read during an update.
	 */
	public static boolean isAddCurTracePoints = false; //是否有地方正在使用的标识

	/**
	 * 添加跑迹的分点集合
	 *
	 * @param context
	 * @param newTraceTag 是开始跑还是继续跑
	 * @return
	 */
	public static synchronized String addCurTracePoints(Context context, ArrayList<MapTraceCustomBean.Point> curTracePointList, boolean newTraceTag) {
		String resBack = null;
		// A continuing run with no new points has nothing to write, so it returns null without
		// queuing; a new-trace call still goes on with an empty list so that a segment can be
		// opened.
		if (!newTraceTag && (curTracePointList == null || curTracePointList.size() == 0)) {
			return resBack;
		}

		HashMap<String, Object> readyMap = new HashMap<>();
		if (curTracePointList != null && curTracePointList.size() != 0) {
			// The points are copied and the caller's list is emptied, so the caller can keep
			// filling the same list and no batch is queued twice.
			ArrayList<MapTraceCustomBean.Point> readyPointList = new ArrayList<>(curTracePointList);
			curTracePointList.clear();

			readyMap.put("points", readyPointList);
		} else {
			readyMap.put("points", curTracePointList);
		}

		readyMap.put("isNewTrace", newTraceTag);

		//数据打包完成后则放入队列
		RunnerQueue.getInstance().push(readyMap);

		//如果没有其他地方在使用就将跑迹的分点集合添加入本地缓存
		if (!isAddCurTracePoints && !RunnerQueue.getInstance().isEmpty()) {
			//如果缓存中有原始的跑迹数据则先取出，否则则需要建立一个初始空对象
			MapTraceCustomBean curCustomBean;
			// The stored trace is loaded once, every queued batch is applied to it in memory, and
			// it is saved once at the end.
			Object obj = DataUtils.loadDataFromLocate(context, "Cur_MapTraceCustomBean");
			if (obj != null) {
				curCustomBean = (MapTraceCustomBean) obj;
			} else {
				curCustomBean = new MapTraceCustomBean();
			}

			boolean writeTag = false;
			// Drains every batch queued so far, including batches pushed by earlier calls.
			while (!RunnerQueue.getInstance().isEmpty()) {
				isAddCurTracePoints = true;
				HashMap<String, Object> tempMap = (HashMap<String, Object>) RunnerQueue.getInstance().pop();
				boolean curNewTraceTag = (boolean) tempMap.get("isNewTrace");
				ArrayList<MapTraceCustomBean.Point> tempPointList = (ArrayList<MapTraceCustomBean.Point>) tempMap.get("points");
				// Same rule as the early exit: a non-new batch without points changes nothing.
				if (!curNewTraceTag && (tempPointList == null || tempPointList.size() == 0)) {
					continue;
				}

				// On the first write the bean gets one empty segment, and in that case a new-trace
				// batch does not open a second one.
				if (curCustomBean.getCollections() == null) {
					//如果为空，说明是第一次进入到写缓存，则要进行初始化处理
					curCustomBean.setCollections(new ArrayList<ArrayList<MapTraceCustomBean.Point>>());
					curCustomBean.getCollections().add(new ArrayList<MapTraceCustomBean.Point>());
				} else {
					if (curNewTraceTag) {
						//如果newTraceTag为new，说明是初始开始的跑迹数据
						//如果集合为空则新开集合
						//如果集合小于等于2个对象，说明是误操作，则直接置空
						//如果集合有2个以上的有效分点数据，进行开启新集合
						int size = curCustomBean.getCollections().size();
						// Worked cases: collections [[…],[p,q]] with a new trace become [[…],[]]
						// and the new points fill that slot; with three points in the last segment
						// they become [[…],[p,q,r],[]].
						if (size == 0) {
							//为空时，新开集合
							curCustomBean.getCollections().add(new ArrayList<MapTraceCustomBean.Point>());
						} else {

							//不为空时，判断是否有超过2个以上的分点
							if (curCustomBean.getCollections().get(size - 1).size() <= 2) {
								//直接置空,在重新写入时会自动更新空缓存内容
								curCustomBean.getCollections().get(size - 1).clear();
							} else {
								//有则重新开辟集合,在重新写入时会自动更新空缓存内容
								curCustomBean.getCollections().add(new ArrayList<MapTraceCustomBean.Point>());
							}
						}
					}
				}

				// Points always go into the last segment; an empty collections list first gets a
				// fresh segment so that get(size - 1) stays in range.
				if (tempPointList != null && tempPointList.size() > 0) {
					int size = curCustomBean.getCollections().size();
					if (size == 0) {
						curCustomBean.getCollections().add(new ArrayList<MapTraceCustomBean.Point>());
						size = 1;
					}
					if (curCustomBean.getCollections().get(size - 1) != null) {
						curCustomBean.getCollections().get(size - 1).addAll(tempPointList);
						writeTag = true;
					}
				}
			}

			//写入文件缓存
			if (newTraceTag || writeTag) {
				// Saved when this call started a new trace, even with no points, so a cleared or
				// newly opened segment is stored; otherwise saved only when some batch added
				// points. The return value is what saveDataToLocate gives back.
				resBack = DataUtils.saveDataToLocate(context, "Cur_MapTraceCustomBean", curCustomBean); //将对应的缓存返回到key所对应的值
			}
			// Cleared only after the save, so readers that were waiting see the written trace.
			isAddCurTracePoints = false;
		}

		return resBack;
	}

	/**
	 * 返回跑迹的分点集合
	 *
	 * @param context
	 * @return
	 */
	public static MapTraceCustomBean getCurMapTraceCustomBean(Context context) {
		/*------------------------ 判断当前是否有地方正在写入，写完后再读-------------------------*/
		int loop = 0;
		// Polls every 500 ms for at most 1000 rounds, about 500 seconds, and then reads anyway; an
		// interrupt only prints the stack trace and the loop goes on.
		while (isAddCurTracePoints && loop < 1000) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			loop++;
		}
		/*---------------------------------------------------------------------------*/

		Object obj = DataUtils.loadDataFromLocate(context, "Cur_MapTraceCustomBean");
		if (obj != null) {
			return (MapTraceCustomBean) obj;
		} else {
			return null;
		}
	}

	/**
	 * 撤销
	 *
	 * @param context
	 */
	public static boolean revertCurTracePoints(Context context) {
		// Undo drops the whole last segment, not single points; it returns false when there is no
		// stored trace, no collections list or no segments.
		Object obj = DataUtils.loadDataFromLocate(context, "Cur_MapTraceCustomBean");
		if (obj == null) {
			return false;
		}
		MapTraceCustomBean tempBean = (MapTraceCustomBean) obj;
		if (tempBean.getCollections() == null) {
			return false;
		}
		int size = tempBean.getCollections().size();
		if (size == 0) {
			return false;
		}
		//删除最后一个集合
		tempBean.getCollections().remove(size - 1);

		String result =  DataUtils.saveDataToLocate(context, "Cur_MapTraceCustomBean", tempBean);
		// A null result from saveDataToLocate is taken as success here.
		if (result == null) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 添加打点的集合
	 *
	 * @param context
	 * @return
	 */
	public static void addCustomSteps(Context context, ArrayList<MapTraceCustomBean.CustomStep> stepList) {
		// Null or empty input returns before storage is touched.
		if (stepList == null || stepList.size() == 0) {
			return;
		}

		//如果缓存中有原始数据则先取出，否则则需要建立一个初始空对象
		ArrayList<MapTraceCustomBean.CustomStep> curSteps;
		Object obj = DataUtils.loadDataFromLocate(context, "CurSteps_CustomStep");
		if (obj != null) {
			curSteps = (ArrayList<MapTraceCustomBean.CustomStep>) obj;
		} else {
			curSteps = new ArrayList<>();
		}

		// New steps are appended to whatever was stored, so steps build up across calls until
		// deleteAllFiles removes the key.
		curSteps.addAll(stepList);

		DataUtils.saveDataToLocate(context, "CurSteps_CustomStep", curSteps); //将对应的缓存返回到key所对应的值
		// The caller's list is emptied after saving so the same steps are not appended again on
		// the next call.
		stepList.clear();
	}

	/**
	 * 返回打点的集合
	 *
	 * @param context
	 * @return
	 */
	public static ArrayList<MapTraceCustomBean.CustomStep> getCustomSteps(Context context) {
		Object obj = DataUtils.loadDataFromLocate(context, "CurSteps_CustomStep");
		if (obj != null) {
			return (ArrayList<MapTraceCustomBean.CustomStep>) obj;
		} else {
			return null;
		}
	}

	/**
	 * 将跑道轨迹点放入本地缓存（已有缓存时不覆盖）
	 * @param playgroundId
	 * @param pointsLatLngs
	 */
	public static void savePlaygroundTracePoints(Context context, String playgroundId, List<LatLng> pointsLatLngs){
		// Uses one key per playground id and writes only when that key is absent, so the first
		// points stored for an id are kept.
		String key = "PlaygroundTrace_" + playgroundId;

		Object obj = DataUtils.loadDataFromLocate(context, key);
		if (obj == null){
			DataUtils.saveDataToLocate(context, key, pointsLatLngs); //将对应的缓存返回到key所对应的值
		}
	}

	/**
	 * 获取本地缓存的跑道轨迹点数据
	 * @param Id
	 * @return
	 */
	public static List<LatLng> getPlaygroundTracePoints(Context context, String Id){
        // Same key scheme as savePlaygroundTracePoints; returns null when that id was never
        // stored.
        String key = "PlaygroundTrace_" + Id;
        Object obj = DataUtils.loadDataFromLocate(context, key);
        if (obj != null) {
            return (List<LatLng>) obj;
        } else {
            return null;
        }
	}

	/**
	 * 将跑步完成的数据文件全部删除
	 * @param context
	 */
	public static void deleteAllFiles(Context context){
		// Removes the seven run keys only; the PlaygroundTrace_ keys are left in place.
		DataUtils.deleteDataToLocate(context, "Cur_StartTime");
		DataUtils.deleteDataToLocate(context, "Cur_RunDataInfo");
		DataUtils.deleteDataToLocate(context, "Cur_MapTraceCustomBean");
		DataUtils.deleteDataToLocate(context, "CurSteps_CustomStep");
		DataUtils.deleteDataToLocate(context, "PlaygroundImgUrl");
		DataUtils.deleteDataToLocate(context, "Cur_FinishedTime");
		DataUtils.deleteDataToLocate(context, "Cur_Adcode");
	}
}
