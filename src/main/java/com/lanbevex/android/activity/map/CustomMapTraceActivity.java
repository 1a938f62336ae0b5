/*
 * Lets the user lay out a running route on an AMap map by long-pressing points, grouped into
 * segments: latlngList holds the segment being drawn and tracesArray holds the finished ones,
 * mirrored on the map by markerList and polylineList. The browse button turns the points into a
 * walking route. It fires one asynchronous walk query per consecutive point pair, collects the
 * answers in tracesRoadArray and draws them in red, and falls back to straight lines when a query
 * fails. Saving takes a map screenshot, composes it with the logo and distance label, writes it
 * under customTracePath on a worker thread and passes the trace strings to
 * SaveCustomTraceActivity. With a customTraceID extra, a saved route is fetched and rebuilt for
 * editing. browseStatus decides which buttons act.
 */
package com.lanbevex.android.activity.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.center.InstructionsActivity;
import com.lanbevex.android.activity.center.SaveCustomTraceActivity;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalCustomTraceFile;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.utils.DocumentsUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.PermissionUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StorageManager;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 地图自定义轨迹绘制页
 */
public class CustomMapTraceActivity extends BaseRunnerActivity
			implements LocationSource,	AMapLocationListener, 
				AMap.OnMarkerDragListener, AMap.OnMapLongClickListener,
				RouteSearch.OnRouteSearchListener, AMap.OnCameraChangeListener, AMap.OnMapScreenShotListener, AMap.OnMapLoadedListener,
				ActivityCompat.OnRequestPermissionsResultCallback {
	private static final String TAG = "ChuangYiPaoBu-" + CustomMapTraceActivity.class.getSimpleName();

	private double				lat, lng;
	private LatLng				curPoint, latLng2; // 当前capture点, 第2个capture点
	/**
	 * Points of the segment being drawn; when a segment is closed this list moves into tracesArray
	 * and the field gets a new list.
	 */
	private ArrayList<LatLng> 	latlngList;
	private Marker				curMarker;
	/**
	 * Markers of every segment in placement order; only the newest one (curMarker) is left
	 * draggable, older ones are frozen as new points arrive.
	 */
	private ArrayList<Marker>	markerList;
	/**
	 * Line from the previous point to curMarker; null right after a segment's first point, because
	 * that point has no line leading into it.
	 */
	private Polyline			curPolyline;
	/**
	 * Edit-mode lines of all segments, one for each point that is not the first of its segment;
	 * revert and drag replace or drop the last entry.
	 */
	private ArrayList<Polyline>	polylineList;
	/**
	 * Red browse-mode lines, one per routed answer, or one per segment in the straight-line
	 * fallback of drawRoadTrace3.
	 */
	private ArrayList<Polyline> polylineRoadList;
	private MapView				mapView;
	private AMap				aMap;
	/**
	 * Bounds of the route points, rebuilt by drawRoadTrace, drawRoadTrace3 and parseCustomTrace,
	 * and reused by drawRoadTrace2 to fit the camera.
	 */
	private LatLngBounds.Builder builder;
	/**
	 * Taken by activate only while null and cleared by deactivate; onLocationChanged forwards
	 * fixes through it so the map draws the location dot.
	 */
	private LocationSource.OnLocationChangedListener	mListener;
	/**
	 * zoomLevel is stepped in halves within 3 to 19 by the zoom buttons and overwritten by
	 * onCameraChangeFinish, so pinch zooms carry over; bearing is only lowered by the rotate
	 * button.
	 */
	private float				zoomLevel = 16.5f,	bearing = 0;
	/**
	 * activate starts a fix only while this is true and then clears it; permission grant 5 sets it
	 * again, so each grant yields one fix.
	 */
	private boolean				isShowLocation = true;
	private AMapLocationClient	mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private RouteSearch			mRouteSearch;
	private WalkRouteResult		mWalkRouteResult;
	/**
	 * tracesRoadArray holds routed point lists; its last list is the one the next walk answer or
	 * fallback segment fills.
	 */
	private ArrayList<ArrayList<LatLng>> tracesArray, tracesRoadArray;
	/**
	 * User points, one string per segment, in the "lng,lat|lng,lat" form built by
	 * convertOriginTraces.
	 */
	private ArrayList<String>	originTraces;
	/**
	 * Routed points in the same string form, built by getTracesInfo from tracesRoadArray.
	 */
	private ArrayList<String>	traces;
	/**
	 * Cycles 0, 1, 2, 3 and back to 0 in setMapType.
	 */
	private int					mapAndMaskBGType = 0;
	private int					walkCount = 0;	// 尚未返回的步行路线查询数
	/**
	 * Sum of walk-path distances in browse mode, or of straight-line distances in the fallback;
	 * shown divided by 1000 as kilometres.
	 */
	private	float				distance = 0;
	private boolean				isPolylineClearing = false;
	/**
	 * Both widths are overwritten in initData2 with values scaled to the screen width.
	 */
	private float				traceLineWidth = 15f, traceLineWidthBrowse=10;
	private int					currentSeekColor = Color.parseColor("#0000ff");
	private boolean				isAutoTraceTip=true;
	private int					browseStatus=0;//0-生成路跑 1-编辑(可预览) 2-浏览(不可编辑)
	private boolean				isRevertEnabled=false, isRotateEnabled=false, isPauseEnabled=false;
	/**
	 * Id of a saved route to edit; empty means a new design.
	 */
	private String				collectionID = "";
	/**
	 * Folder for composed screenshots; the file name is appended to it directly.
	 */
	private String				customTracePath = "";
	/**
	 * Set by onMapScreenShot and read by permission grant 7 or 8, which recycles it once the image
	 * file exists.
	 */
	private Bitmap				bitmapScreenShot;
	
	// view
	private ImageView			imgV_run_logo;
	private ImageButton			imgB_cur_location, imgB_revertPoint, imgB_pauseTrace, imgB_custom_browse, imgB_rotateTrace,
					imgB_zoomMinus, imgB_zoomPlus;
	private TextView			tv_customTrace_distance;
	private Button				btn_top_right;
	
	/**
	 * Receives PermissionUtils grants by request code: 5 turns on the my-location layer, which
	 * makes the map call activate; 7 and 8 compose and save the screenshot; 0 and 6 do nothing.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
			Intent intent = new Intent();
			switch (requestCode) {
				case 0:
				{ break; }
				//设置当前位置
				case 5: {
					isShowLocation = true;
					aMap.setMyLocationEnabled(true);    //定位图标可触发  定位
					break;
				}
				case 6:
				{ break; }
				case 7:
				case 8: {
					// Null unless onMapScreenShot delivered a bitmap before this grant.
					if(bitmapScreenShot == null) {
						ToastyUtils.toastErrorTop("截图发生错误");
					} else {
						// Composes the image on the main thread, where the views' drawing caches are
						// built; the map screenshot and the logo and distance views are drawn at their
						// own offsets inside contentLayout, so the image matches the on-screen layout.
						// The file is saved off the main thread.
						final Bitmap newBM = Bitmap.createBitmap(contentLayout.getWidth(), contentLayout.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas cv = new Canvas(newBM);
						cv.drawBitmap(bitmapScreenShot, mapView.getLeft(), mapView.getTop(), null);
						imgV_run_logo.setDrawingCacheEnabled(true);
						cv.drawBitmap(imgV_run_logo.getDrawingCache(), imgV_run_logo.getLeft(), imgV_run_logo.getTop(), null);
						tv_customTrace_distance.setDrawingCacheEnabled(true);
						cv.drawBitmap(tv_customTrace_distance.getDrawingCache(), tv_customTrace_distance.getLeft(), tv_customTrace_distance.getTop(), null);
						new Thread() {
							@Override
							public void run() {

								// Creates the screenshot folder when absent; if that fails, the
								// save stops here with an alert.
								File file = new File(customTracePath);
								if (!file.exists()) {
									if (!file.mkdirs()) {
										showAlert("创建自定义轨迹截图目录失败！");
										return;
									}
								}
								// The name is the current epoch milliseconds, so each save writes
								// a new file instead of overwriting.
								String path = customTracePath + System.currentTimeMillis() + ".png";
								try {
									String finalBmPath = StorageManager.saveBitmap(newBM, path);
									// Success is judged by the file at the path saveBitmap
									// returns.
									if (!new File(finalBmPath).exists()) {
										showAlert("自定义轨迹保存Bitmap图片出错");
										return;
									}
									bitmapScreenShot.recycle();
									// Fills traces and originTraces from the current point and
									// route lists before they are joined below.
									getTracesInfo();// 生成轨迹字符串

									intent.setClass(getParentContext(), SaveCustomTraceActivity.class);
									intent.putExtra("type", "map");
									intent.putExtra("overallLength", distance);
									intent.putExtra("fileUrl", path);
									// Local walk data gets the routed traces when browse produced
									// any, otherwise the user's raw points; segments are joined
									// with '#'.
									if (traces.size() > 0) {
										LocalCustomTraceFile.addWalkData(getApplicationContext(),
																StringUtils.join(traces, "#"));
									} else {
										LocalCustomTraceFile.addWalkData(getApplicationContext(),
																StringUtils.join(originTraces, "#"));
									}
									intent.putExtra("originTraces", StringUtils.join(originTraces, "#"));

									cancelProgress();
									// Result code 10146 from the save screen is handled in
									// onActivityResult.
									startActivityForResult(intent, 10146);
								} catch (FileNotFoundException fe) {
									cancelProgress();
									showAlert("Android 9.0以上版本问题");
								} catch (Exception e) {
									cancelProgress();
									// A storage permission failure is recognised only by its
									// message text.
									if (e.getMessage() != null && e.getMessage().contains("Permission denied")) {
										showAlert("在手机系统设置里开启创意跑步app的存储权限，并重启创意跑步即可");
									} else {
										ToastyUtils.toastErrorTop(e.getLocalizedMessage());
									}
								}
							}
						}.start();
					}
					break;
				}
				default:
					break;
			}
		}
	};
	
	public static final int PHOTOZOOM = 211; // 相册/拍照  裁剪
    public static final int PHOTOHRAPH = 111;// 拍照
	private static String photoPath = "";

	public CustomMapTraceActivity() {
		layoutId = R.layout.activity_custom_trace;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A customTraceID extra switches the page to editing a saved route.
		if (getIntent().hasExtra("customTraceID")) {
			collectionID = getIntent().getStringExtra("customTraceID");
		}
		mapView = (MapView) findViewById(R.id.map_custom_trace);
		// mapView.onCreate must run before getMap and before setupMap registers the listeners.
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		setupMap();
		// The saved route is drawn later, when the 10057 response reaches notifyDataChanged.
		if (!StringUtils.isEmpty(collectionID)) {
			editTraces();
		}
		customTracePath = StorageManager.getExternalCacheDir(getParentContext(), "customTraceCache");
		// If the writable-root check passes, the document-tree picker opens first and location
		// permission is requested only after its answer (onActivityResult 10063, then message
		// 5060); otherwise permission 5 is requested at once.
		if (DocumentsUtils.checkWritableRootPath(this, StorageManager.getExternalCacheDir(getParentContext(), null))) {
			showOpenDocumentTree(10063, customTracePath);
		} else {
			PermissionUtils.requestPermission(this, 5, mPermissionGrant);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		this.setTitleText("自定义路跑");
		btn_top_right = (Button) findViewById(R.id.btn_top_right);
		btn_top_right.setText("操作说明");
		
		imgV_run_logo = (ImageView) contentLayout.findViewById(R.id.imgV_run_logo);
		imgB_cur_location = (ImageButton) contentLayout.findViewById(R.id.imgB_cur_location);
		tv_customTrace_distance = (TextView) contentLayout.findViewById(R.id.tv_customTrace_distance);
		imgB_revertPoint = (ImageButton) contentLayout.findViewById(R.id.imgB_revertPoint);
		imgB_pauseTrace = (ImageButton) contentLayout.findViewById(R.id.imgB_pauseTrace);
		imgB_custom_browse = (ImageButton) contentLayout.findViewById(R.id.imgB_custom_browse);
		imgB_rotateTrace = (ImageButton) contentLayout.findViewById(R.id.imgB_rotateTrace);
		imgB_zoomMinus = (ImageButton) contentLayout.findViewById(R.id.imgB_zoomMinus);
		imgB_zoomPlus = (ImageButton) contentLayout.findViewById(R.id.imgB_zoomPlus);
		
		imgV_run_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap moves to the next map style.
				setMapType();
			}
		});
		imgB_cur_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLocation();
			}
		});
		imgB_zoomMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zoom steps by 0.5 within [3, 19]; for example, from 18.5 the plus button reaches
				// 19.0 and the next press only shows a toast. The camera move itself runs through
				// message 7003.
				if(zoomLevel <= 3){
					ToastyUtils.toastNormalTop("最小了～");
				} else {
					zoomLevel -= 0.5f;
					sendUIMessage(7003);
				}
			}
		});
		imgB_zoomPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(zoomLevel >= 19){
					ToastyUtils.toastNormalTop("最大了～");
				} else {
					zoomLevel += 0.5f;
					sendUIMessage(7003);
				}
			}
		});
		imgB_rotateTrace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rotation works only in browse mode; each press turns the bearing by −5 degrees
				// and wraps to 0 at −360, which is after 72 presses.
				if(browseStatus != 2) {
					ToastyUtils.toastWarnTop("生成轨迹后才可以旋转");
					return;
				}
				bearing -= 5;
				if(bearing <= -360) {
					bearing = 0;
				}
				aMap.moveCamera(CameraUpdateFactory.changeBearing(bearing));
			}
		});
		imgB_pauseTrace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While isPauseEnabled is true, long presses extend the current segment; turning
				// it off makes the next long press close the segment and start a new, unconnected
				// one. Toggling needs at least three points in the segment and edit mode.
				if(latlngList.size() <= 2) {
					ToastyUtils.toastWarnTop("每段轨迹至少需要三个轨迹点");
					return;
				}
				if(browseStatus == 2) {
					ToastyUtils.toastWarnTop("请先恢复轨迹");
					return;
				}
				if(isPauseEnabled){
					setPauseEnabeld(false);
				} else {
					setPauseEnabeld(true);
				}
			}
		});
		imgB_revertPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(browseStatus == 2) {
					ToastyUtils.toastWarnTop("请先恢复轨迹");
					return;
				}
				// Drops the newest marker and point; if that empties latlngList, the dropped point
				// was a segment's first, so the previous segment is reopened from tracesArray.
				if(markerList.size() > 0) {
					markerList.remove(markerList.size() -1 );
					latlngList.remove(latlngList.size() -1 );

					curMarker.remove();
					if(markerList.size() > 0) {
						if(latlngList.size() <= 2) {
							setBrowseStatus(0);
						} else if(browseStatus == 2) {
							setBrowseStatus(1);
						}
						curMarker = markerList.get(markerList.size() -1);
						curMarker.setDraggable(true);
						if(latlngList.size() > 0) {
							curPoint = latlngList.get(latlngList.size() -1);
							// Removes the line into the dropped point and moves curPolyline to the
							// previous line, or to null when none are left.
							if(curPolyline != null && polylineList.size() > 0) {
								polylineList.remove(polylineList.size() -1);
								curPolyline.remove();
								if( polylineList.size() > 0) {
									curPolyline = polylineList.get(polylineList.size() - 1);
								} else {
									curPolyline = null;
								}
							}
						} else {
							// Reopening needs no line removal, because a segment's first point has
							// no line into it.
							latlngList = tracesArray.get(tracesArray.size()-1);
							tracesArray.remove(tracesArray.size()-1);
							if( polylineList.size() > 0) {
								curPolyline = polylineList.get(polylineList.size() - 1);
							} else {
								curPolyline = null;
							}
							if(latlngList.size() > 0) {
								curPoint = latlngList.get(latlngList.size() - 1);
							}
						}
						// Status and pause are derived again from the size of the current segment:
						// two or fewer points give state 0 with pause off; more than two with
						// pause off give state 1 with pause on.
						if(latlngList.size() <= 2) {
							setBrowseStatus(0);
							setPauseEnabeld(false);
						} else if(latlngList.size() > 2 && !isPauseEnabled){
							setBrowseStatus(1);
							setPauseEnabeld(true);
						}
					} else if (markerList.size() == 0) {
						// No markers left: the screen returns to its initial state.
						setBrowseStatus(0);
						setRotateEnabeld(false);
						setRevertEnabeld(false);
						setRotateEnabeld(false);
					}
				} else {
					ToastyUtils.toastWarnTop("还没有选择轨迹点");
				}
			}
		});
		imgB_custom_browse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between edit (1) and browse (2); the current segment and the total
				// marker count must each have more than two points.
				if(latlngList.size() <= 2) {
					ToastyUtils.toastWarnTop("每段轨迹至少需要三个轨迹点");
					return;
				}
				if(markerList.size()>2) {
					if(browseStatus == 1) {
						// Edit overlays are hidden, not removed, so leaving browse can show them
						// again; drawRoadTrace sends the walk queries and the progress dialog
						// closes when the last answer is drawn.
						showProgress("路径计算中…");
						// onTopRightClick picks its action by this label, so the button now saves.
						btn_top_right.setText("保存");
						tv_customTrace_distance.setVisibility(View.VISIBLE);
						setBrowseStatus(2);
						setRotateEnabeld(true);
						setRevertEnabeld(false);
						setPauseEnabeld(false);
						for (Marker markerItem : markerList) {
							markerItem.setVisible(false);
						}
						for (Polyline polylineItem : polylineList) {
							polylineItem.setVisible(false);
						}
						drawRoadTrace();
					} else if(browseStatus == 2) {
						// Leaving browse shows the edit overlays, hides the red lines and clears
						// the routed points and distance, so the next browse starts fresh.
						for (Marker markerItem2 : markerList) {
							markerItem2.setVisible(true);
						}
						for (Polyline polylineItem2 : polylineList) {
							polylineItem2.setVisible(true);
						}

						tv_customTrace_distance.setVisibility(View.INVISIBLE);
						setBrowseStatus(1);
						setRotateEnabeld(false);
						setRevertEnabeld(true);
						setPauseEnabeld(true);
						distance	= 0;

						for(Polyline polylineItem : polylineRoadList) {
							polylineItem.setVisible(false);
						}
						tracesRoadArray.clear();
					}
				} else {
					ToastyUtils.toastWarnTop("至少需要选择三个轨迹点");
				}
			}
		});
	}
	
	@Override
	protected void onTopRightClick(View view) {
		// The label decides the action: the instructions label opens InstructionsActivity; any
		// other label starts the save chain getMapScreenShot, onMapScreenShot, permission 7, then
		// compose and save.
		if(aMap==null) {
			ToastyUtils.toastWarnTop("aMap为空");
			return;
		}
		super.onTopRightClick(view);
		if(btn_top_right.getText().equals("操作说明")) {
			Intent intent = new Intent(this, InstructionsActivity.class);
			intent.putExtra("type", "customMap");
			startActivity(intent);
		} else {
			if(latlngList.size() == 0) {
				ToastyUtils.toastWarnTop("还没有选择轨迹点");
				return;
			}
			showProgress("正在处理…");
			aMap.getMapScreenShot(this);
		}
	}

	@Override
	protected void onBackClick(final View view) {
		// More than five markers ask for confirmation; a confirmed exit goes through message 5054
		// to superLeftPressed, which calls the base back handling directly and so skips this
		// check.
		if(markerList.size() > 5) {
			showConfirm("确认退出吗？", new DialogContext.OnDialogClickListener() {
				@Override
				public void onDialogCancelClick() { }
				
				@Override
				public void onDialogSureClick() {
					Message msg = Message.obtain();
					msg.what = 5054;// 顶部 返回按钮
					msg.obj = view;
					sendUIMessage(msg);
	            }
			});
		} else {
			super.onBackClick(view);
		}
	}
	
	@Override
	protected void initData2() {
		// tracesRoadArray and polylineRoadList are not created here; drawRoadTrace or
		// drawRoadTrace3 creates them on the first browse.
		latlngList = new ArrayList<>();
		markerList = new ArrayList<>();
		polylineList = new ArrayList<>();
		tracesArray = new ArrayList<ArrayList<LatLng>>();
		originTraces = new ArrayList<String>();
		traces = new ArrayList<String>();
		
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The user width is scaled against a 1080-pixel screen and cut to an int: width 15 on a
        // 1080-wide screen gives 15 for editing and 15*1080/800 = 20.25, so 20, for browsing; on
        // 1440 pixels it gives 20 and 27.
        float manDefaultWidth = Float.parseFloat(userBean.getTraceLineWidth());
		traceLineWidth = (int) (dm.widthPixels*manDefaultWidth/1080.0);
		traceLineWidthBrowse = (int) (manDefaultWidth*dm.widthPixels/800.0);
		browseStatus = 0;
		super.initData2();
	}


	@Override
	public void handleNormalMessage(Message msg){
		super.handleNormalMessage(msg);
	}
	
	@Override
	public void handleUIMessage(Message msg){
		// UI-thread codes: 5060 asks for location permission after the picker, 7003 applies
		// zoomLevel, 5054 finishes a confirmed back press, and 8025 sets edit state after a saved
		// route loads.
		switch (msg.what) {
			case 5060:
			{
				PermissionUtils.requestPermission(this, 5, mPermissionGrant);
				break;
			}
			case 7003:
			{
				// aMap is null after onDestroy, while a delayed 7003 from onLocationChanged can
				// still arrive.
				if(aMap!=null) {
					aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
				}
				break;
			}
			case 5054: {// 顶部 返回按钮
				View view = (View) msg.obj;
				superLeftPressed(view);
				break;
			}
			case 8025:
			{
				recoveryEditStatus();
				break;
			}
		}
		super.handleUIMessage(msg);
	}
	
	@Override
	public void notifyDataChanged(int pinchCode, JSONObject json){
		switch(pinchCode){
			// Response to editTraces; a reply without "result" is ignored, otherwise result.data
			// is rebuilt on the map.
			case 10057:
			{
				JSONObject resultEdit = json.optJSONObject("result");
				if (resultEdit == null) {
					return;
				} else {
					JSONObject data = resultEdit.optJSONObject("data");
					parseCustomTrace(data);
				}
				break;
			}
			case 10028:	// 上传完成后finish()
			{
				// Upload finished: the caller gets result 10146 and the page closes.
				setResult(10146);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
        setStatusBarColor2(Color.WHITE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// deactivate destroys the location client; the next activate builds a new one.
		deactivate();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){
		LogUtils.LogD(TAG, "onDestroy");
		super.onDestroy();
		// aMap and the lists are nulled so walk-route answers arriving later return early in
		// onWalkRouteSearched.
		aMap = null;
		mapView.onDestroy();
        if(null != mlocationClient){
            mlocationClient.onDestroy();
        }
        latlngList = null;
        markerList = null;
        polylineList = null;
        tracesRoadArray = null;
        polylineRoadList = null;
        tracesArray = null;
        originTraces = null;
        traces = null;
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		 super.onNewIntent(intent);
		 setIntent(intent);  
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// PermissionUtils calls mPermissionGrant with the request code when the permission is
		// granted.
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 10063 is the document-tree picker's answer. The granted Uri is stored for
		// customTracePath, then location permission is requested through message 5060.
		if(requestCode == 10063 && data != null && data.getData() != null) {
			Uri docUri = data.getData();
			DocumentsUtils.saveTreeUri(this, customTracePath, docUri);
			Message msg = Message.obtain();
			msg.what = 5060;
			sendUIMessage(msg);
		}
    	// Result 10146 from the save screen is passed on to this page's caller; in the dialog, the
    	// sure click closes the page and the cancel click stays to keep designing.
    	if(resultCode == 10146) {
			setResult(10146);
			showConfirmWithTitle("保存成功", "继续设计？", new DialogContext.OnDialogClickListener() {
				@Override
				public void onDialogCancelClick() {
				}
				@Override
				public void onDialogSureClick() {
					finish();
				}
			}, "退出", "是的");
		}
    }
	

	@Override
	public void onMapScreenShot(Bitmap bmp) {
		// Only stores the bitmap; composing and saving wait for permission grant 7.
		bitmapScreenShot = bmp;
		PermissionUtils.requestPermission(this, 7, mPermissionGrant);
		cancelProgress();
	}
	@Override
	public void onMapScreenShot(Bitmap arg0, int arg1) {
	}

	/**
	 * 地图上选择坐标点
	 */
	@Override
	public void onMapLongClick(LatLng point) {
		if(browseStatus == 2) {
			ToastyUtils.toastWarnTop("请先恢复轨迹点");
			return;
		}
		// First point of the whole route: start icon, no line, and revert becomes available.
		if(markerList.size() == 0) {
			curMarker = addMarker(0, point);
			latlngList.add(point);
			curPoint = point;
			markerList.add(curMarker);
			curPolyline = null;
			setRevertEnabeld(true);
		} else {
			if(!isPauseEnabled) {
				// With pause off and more than two points, the press closes the segment into
				// tracesArray; the new point opens a fresh segment with a start icon and no
				// joining line.
				if(latlngList.size() > 2) {
					//上格 段轨迹点
					tracesArray.add(latlngList);
					//开启 段轨迹点
					latlngList = new ArrayList<>();
					
					curMarker.setDraggable(false);
					curMarker = addMarker(0, point);
					latlngList.add(point);
					curPoint = point;
					markerList.add(curMarker);
					curPolyline = null;
					setPauseEnabeld(false);
					setBrowseStatus(0);
					return;
				} else if(latlngList.size() == 2){
					// The third point of a segment turns pause on, so later presses keep extending
					// this segment until the user turns it off.
					setPauseEnabeld(true);
				}
			}
			LatLng curPoint2 = new LatLng(curPoint.latitude, curPoint.longitude);	// 旧坐标
			// The previous marker is frozen so only the newest marker can be dragged, which the
			// drag handlers rely on.
			curMarker.setDraggable(false);
			curMarker = addMarker(100, point);
			latlngList.add(point);
			curPoint = point;
			markerList.add(curMarker);
			curPolyline = aMap.addPolyline(new PolylineOptions().add(curPoint2,point).width(traceLineWidth).color(currentSeekColor).zIndex(101.0f));
			polylineList.add(curPolyline);
			if(latlngList.size() > 2 && browseStatus == 0) {
				setBrowseStatus(1);
			} else if(latlngList.size() <= 2) {
				setBrowseStatus(0);
			}
		}
	}
	
	@Override
	public void onCameraChange(CameraPosition cameraPosition){
		
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition){
		// Keeps zoomLevel equal to the camera, so the zoom buttons step from the zoom reached by
		// gestures.
		zoomLevel = cameraPosition.zoom;
	}

	/**
	 * 开始定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Called by the map once the my-location layer is enabled; the client is set for a single
		// fix.
		if (mListener == null) {
			mListener = listener;	// 一次性
		}
		
		if(isShowLocation){
			if (mlocationClient == null) {
				mlocationClient = new AMapLocationClient(this);
				mLocationOption = new AMapLocationClientOption();
				mlocationClient.setLocationListener(this);
				//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
				mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				mLocationOption.setOnceLocation(true);

				mlocationClient.setLocationOption(mLocationOption);
			}
			mlocationClient.startLocation();
			// Cleared after starting, so later activate calls do not fetch a fix again until
			// permission 5 is granted again.
			isShowLocation = false;
		}
	}

	@Override
	public void deactivate() {
		// Stops and destroys the client and drops it, so activate must create a new client.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			// Error code 0 is success; the fix goes to the map, and one second later zoom returns
			// to 16.5 through message 7003.
			if (amapLocation.getErrorCode() == 0) { // int
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				new Handler().postDelayed(new Runnable(){
		            public void run() {
		            	zoomLevel = 16.5f;
		            	sendUIMessage(7003);
		            }
		        }, 1000);
			} else {
				String errText = "定位失败，网络异常";
				ToastyUtils.toastErrorTop(errText);
			}
		}
	}
	
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
    }

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		
	}
	
	/**
	 * Runs the base back handling directly, without the confirmation in onBackClick.
	 */
	private void superLeftPressed(View view){
		super.onBackClick(view);
	}
	
	@Override
	public void onRideRouteSearched(RideRouteResult rideRouteResult, int rCode) {
		
	}
	
	@Override
	public void onMarkerDrag(Marker marker) {
		if(curPolyline != null){
			polylineList.remove(polylineList.size() -1 );
			curPolyline.remove();
			
			curPoint = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
			LatLng	latLng = latlngList.get(latlngList.size() - 1);
			curPolyline = aMap.addPolyline(new PolylineOptions().add(latLng,curPoint).width(traceLineWidth).color(currentSeekColor).zIndex(101.0f));
			polylineList.add(curPolyline);
		} else {
			curPoint = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
		}
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// Puts the dragged point back as the segment's last point.
		latlngList.add(curPoint);
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		// The removed entry is the newest point, which belongs to the dragged marker because older
		// markers are frozen.
		if(curPolyline != null){
			polylineList.remove(polylineList.size() -1 );
			curPolyline.remove();
			
			latlngList.remove(latlngList.size() -1 );
			curPoint = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
			LatLng latLng = latlngList.get(latlngList.size() -1 );
			curPolyline = aMap.addPolyline(new PolylineOptions().add(latLng,curPoint).width(traceLineWidth).color(currentSeekColor).zIndex(101.0f));
			polylineList.add(curPolyline);
		} else {
			// The dragged point starts its segment and has no line, so only the point is dropped.
			if(latlngList.size() > 0) {
				latlngList.remove(latlngList.size() -1 );
			}
		}
	}
	
	private Marker addMarker(int type, LatLng	latLng) {
		// Type 0 gives the start icon, 100 a regular point and −1 an end icon; other values keep
		// the default icon. Z-index −1 is below the lines' 101.
		Marker m;
		MarkerOptions markerOptions = new MarkerOptions();
		if(type == 0) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.custom_start));
		} else if(type == 100) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.custom_location));
		} else if(type == -1) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.custom_end));
		}
		markerOptions.position(latLng);
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.draggable(true);
		m = aMap.addMarker(markerOptions);
		m.setZIndex(-1.0f);
		return m;
	}
	
	
	private void setupMap(){
		aMap.setOnMarkerDragListener(this);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnMapLongClickListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapLoadedListener(this);

		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setLogoPosition(2);
		aMap.getUiSettings().setCompassEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);//是否显示定位按钮
		// The location layer is turned on only for new designs; in edit mode parseCustomTrace
		// positions the camera instead.
		if(StringUtils.isEmpty(collectionID)){
			aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
		}

		MapsInitializer.loadWorldGridMap(true);
		
		// Walk-route answers arrive in onWalkRouteSearched.
		mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 只定位一次。
		myLocationStyle.myLocationType(1);
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_locked));
		myLocationStyle.strokeColor(Color.argb(0,0,0,0));// 设置圆形的边框颜色, 透明
		myLocationStyle.radiusFillColor(Color.argb(0,0,0,0));// 设置圆形的填充颜色, 透明
		aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
	}
	
	/**
	 * 切换地图样式
	 */
	private void setMapType(){
		// Style cycle: 0 to 1 hides labels on the current map, 1 to 2 switches to satellite with
		// labels, 2 to 3 to night, and 3 to 0 back to normal.
		if(aMap != null) {
			if(mapAndMaskBGType == 0){//street
				mapAndMaskBGType = 1;
				aMap.showMapText(false);
			}else if(mapAndMaskBGType == 1){//satellite
				mapAndMaskBGType =2;
				aMap.showMapText(true);
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
			}else if(mapAndMaskBGType == 2) {//darkblue
				mapAndMaskBGType = 3;
				aMap.setMapType(AMap.MAP_TYPE_NIGHT);
			}else if(mapAndMaskBGType == 3){
				mapAndMaskBGType = 0;
				aMap.setMapType(AMap.MAP_TYPE_NORMAL); //街道Street
			}
		}
	}
	
	//浏览模式
	private void drawRoadTrace(){
		// Resets the routed data, fits the camera, then sends one walk query per consecutive pair
		// in each segment; for example, segments of 4 and 3 points give 3 + 2 = 5 queries and
		// walkCount 5.
		polylineRoadList = new ArrayList<>();
		tracesRoadArray = new ArrayList<>();
		tracesRoadArray.add(new ArrayList<LatLng>());
		walkCount = 0;
		if(builder != null){
			builder = null;
		}
		builder = new LatLngBounds.Builder();
		for (int i = 0; i < tracesArray.size(); i++) {
			int size = tracesArray.get(i).size();
			if (size > 1) {
				LatLng start;
				for (int j = 0; j < size - 1; j++) {
					start = tracesArray.get(i).get(j);
					builder.include(start);
				}
			}
		}

		int size = latlngList.size();
		if(size > 1) {
			LatLng start= null, end = null;
			for (int i = 0; i < size - 1; i++) {
				start = latlngList.get(i);
				end = latlngList.get(i+1);
				builder.include(start);
			}
			if(end != null){
				builder.include(end);
			}
		}
		LatLngBounds bounds = builder.build();
		// Fits the camera before any answer arrives; 250 is the padding around the bounds.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 250));//第二个参数为四周留空宽度

		for (int i = 0; i < tracesArray.size(); i++) {
			int size2 = tracesArray.get(i).size();
			//当前段轨迹点
			if (size2 > 1) {
				for (int j = 0; j < size2 - 1; j++) {
					LatLng start2 = tracesArray.get(i).get(j);
					LatLng end2 = tracesArray.get(i).get(j + 1);
					LatLonPoint fromAndTo = new LatLonPoint(start2.latitude, start2.longitude);
					LatLonPoint toAndFrom = new LatLonPoint(end2.latitude, end2.longitude);
					// Counts queries still awaiting an answer; drawRoadTrace4 and the failure
					// branches of onWalkRouteSearched count it down.
					walkCount++;//每个轨迹段数
					RouteSearch.FromAndTo ft = new RouteSearch.FromAndTo(fromAndTo, toAndFrom);
					RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(ft);
					mRouteSearch.calculateWalkRouteAsyn(query);
				}
			}
		}
		//最后1段轨迹点
		if (size > 1) {
			for (int i = 0; i < size - 1; i++) {
				LatLng start = latlngList.get(i);
				LatLng end = latlngList.get(i+1);
				LatLonPoint fromAndTo = new LatLonPoint(start.latitude, start.longitude);
				LatLonPoint toAndFrom = new LatLonPoint(end.latitude, end.longitude);
				walkCount++;//每个轨迹段数
				RouteSearch.FromAndTo ft = new RouteSearch.FromAndTo(fromAndTo, toAndFrom);
				RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(ft);
				mRouteSearch.calculateWalkRouteAsyn(query);
			}
		}
	}
	/**
	 * 显示路线
	 */
	private void drawRoadTrace2(){
		// Draws every list in tracesRoadArray, sets the label (for example 2345 gives "里程:
		// 2.3公里"), fits the camera and closes the progress dialog.
		for(ArrayList<LatLng> arrayListItem : tracesRoadArray) {
			polylineRoadList.add(aMap.addPolyline(new PolylineOptions().addAll(arrayListItem).width(traceLineWidthBrowse).color(Color.RED).zIndex(101.0f)));
		}
		tv_customTrace_distance.setText(String.format("里程: %.1f公里", (double)distance/1000));
		if(builder != null){
			LatLngBounds bounds = builder.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 250));//第二个参数为四周留空宽度
		}
		cancelProgress();
	}

	private void drawRoadTrace3() {
		// Straight-line fallback: removes the red lines, discards routed answers and builds one
		// list per segment from the user points, summing straight-line distances. For a segment
		// p0, p1, p2, step j=0 adds p0 and step j=1 adds p1 and then p2.
		if (polylineRoadList != null) {
			for (Polyline polylineItem : polylineRoadList) {
				polylineItem.remove();
			}
		}
		polylineRoadList = new ArrayList<>();
		tracesRoadArray = new ArrayList<>();
		tracesRoadArray.add(new ArrayList<LatLng>());
		distance	= 0;
		if(builder != null){
			builder = null;
		}
		builder = new LatLngBounds.Builder();
		for (int i = 0; i < tracesArray.size(); i++) {
			int size2 = tracesArray.get(i).size();
			//当前段轨迹点
			if (size2 > 1) {
				// roadIndex-1 is the empty list at the end of tracesRoadArray; this segment fills
				// it, then a new empty list is appended.
				int roadIndex = tracesRoadArray.size();
				for (int j = 0; j < size2 - 1; j++) {
					LatLng start2 = tracesArray.get(i).get(j);
					LatLng end2 = tracesArray.get(i).get(j + 1);
					builder.include(start2);
					distance += RunnerUtils.calculateLineDistance(start2.longitude, start2.latitude, end2.longitude, end2.latitude);
					tracesRoadArray.get(roadIndex-1).add(start2);
					if(j == size2 - 2) {
						tracesRoadArray.get(roadIndex-1).add(end2);
					}
				}
				tracesRoadArray.add(new ArrayList<LatLng>());
			}
		}
		//最后1段轨迹点
		int size = latlngList.size();
		if (size > 1) {
			int roadIndex = tracesRoadArray.size();
			LatLng start = null, end = null;
			for (int i = 0; i < size - 1; i++) {
				start = latlngList.get(i);
				end = latlngList.get(i+1);
				builder.include(start);
				LatLonPoint fromAndTo = new LatLonPoint(start.latitude, start.longitude);
				LatLonPoint toAndFrom = new LatLonPoint(end.latitude, end.longitude);
				distance += RunnerUtils.calculateLineDistance(start.longitude, start.latitude, end.longitude, end.latitude);
				tracesRoadArray.get(roadIndex-1).add(start);
				if(i == size - 2) {
					tracesRoadArray.get(roadIndex-1).add(end);
				}
			}
			if(end != null){
				builder.include(end);
			}
		}
		drawRoadTrace2();
	}
	
	private void drawRoadTrace4(ArrayList<LatLng>	latlngList) {
		// Draws one red line per answer; the label and progress dialog are updated only when
		// walkCount reaches zero, so with 5 queries only the fifth answer shows the total.
		polylineRoadList.add(aMap.addPolyline(new PolylineOptions().addAll(latlngList).width(traceLineWidthBrowse).color(Color.RED).zIndex(101.0f)));
		walkCount--;
		if(walkCount <= 0) {
			tv_customTrace_distance.setText(String.format("里程: %.1f公里", (double)distance / 1000));
			cancelProgress();
		}
	}
	
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		// Answers can arrive after onDestroy, when aMap and the lists are null.
		if (aMap == null || tracesRoadArray == null) {
			return;
		}
		// Code 1000 is success: the first path's distance is added, and its step polylines are
		// joined into one list that fills the last list of tracesRoadArray before a new empty one
		// is opened, so answers are stored in arrival order.
		if (rCode == 1000) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					mWalkRouteResult = result;
					WalkPath mWalkPath = mWalkRouteResult.getPaths().get(0);
					distance += mWalkPath.getDistance();
					List<WalkStep> steps = mWalkPath.getSteps();
					ArrayList<LatLng> latlngList = new ArrayList<LatLng>();
					for(WalkStep stepItem : steps) {
						List<LatLonPoint> points = stepItem.getPolyline();
						for(LatLonPoint pointItem : points) {
							LatLng latLngItem = new LatLng(pointItem.getLatitude(), pointItem.getLongitude());
							latlngList.add(latLngItem);
							tracesRoadArray.get(tracesRoadArray.size()-1).add(latLngItem);
						}
					}
					tracesRoadArray.add(new ArrayList<LatLng>());
					drawRoadTrace4(latlngList);
				} else {
					// An answer with no path, a null result or code 3000 counts as done and
					// switches the whole route to straight lines.
					cancelProgress();
					walkCount--;
					ToastyUtils.toastErrorTop("生成路跑自定义轨迹错误 - 1");
					drawRoadTrace3();
				}
			} else {
				cancelProgress();
				walkCount--;
				drawRoadTrace3();
			}
		} else if (rCode == 3000) {
			cancelProgress();
			walkCount--;
			drawRoadTrace3();
		} else {
			// Other codes only close the progress dialog and show the code.
			cancelProgress();
			ToastyUtils.toastErrorTop("生成路跑自定义轨迹错误 - "+rCode);
		}
	}
	
	/**
	 * 请求已保存的自定义轨迹，用于编辑
	 */
	private void editTraces() {
		// Posts the route id; the response arrives in notifyDataChanged as code 10057. Without
		// network only a toast is shown.
		if(!RunnerApplication.isNetworkAvailable(this)) {
			ToastyUtils.toastWarnTop("没有网络");
		} else {
			if(StringUtils.isEmpty(collectionID)) {
				ToastyUtils.toastWarnTop("不能编辑，没有自定义ID");
				return;
			}
			RequestParams pairRequest = UrlUtils.putSaveParam(null);

			pairRequest.put("id", collectionID);
			String url = UrlUtils.formatUrl("user", "getCustomDrawTraceLine2");
			httpClient.postRequest(10057, url, UrlUtils.encodeRP(pairRequest), this);
		}
	}
	
	private void parseCustomTrace(JSONObject dataJson){
		if(aMap==null) {
			ToastyUtils.toastWarnTop("aMap为空");
			return;
		}
		String originTraceStr = dataJson.optString("OriginTraces");
		// Format: segments split by '#', points by '|', each point "lng,lat"; for example
		// "1.0,2.0|1.5,2.5" is one segment whose first point has longitude 1.0 and latitude 2.0.
		// All segments but the last go into tracesArray, and the last becomes the live latlngList.
		if(StringUtils.isEmpty(originTraceStr)) {
			ToastyUtils.toastErrorTop("旧版本创建的记录不能编辑");
		} else {
			String[] originTraces = originTraceStr.split("#");
			//最后1段轨迹
			int originTraceCount = originTraces.length;
			builder = new LatLngBounds.Builder();
			if(originTraceCount > 1) {
				for (int i = 0; i < originTraceCount - 1; i++) {
					String originTrace = originTraces[i];
					//上格点轨迹
					ArrayList<LatLng> latlngList = new ArrayList<>();
					String[] latlngs = originTrace.split("\\|");
					for (int j = 0; j < latlngs.length; j++) {
						String latlng = latlngs[j];
						String[] latlngArr = latlng.split(",");
						LatLng point = new LatLng(Double.parseDouble(latlngArr[1]), Double.parseDouble(latlngArr[0]));
						latlngList.add(point);  
						builder.include(point);

						if(j==0) {
							curPoint = point;
							curMarker = addMarker(0, curPoint);
						} else {
							LatLng curPoint2 = new LatLng(curPoint.latitude, curPoint.longitude);	// 旧坐标
							curMarker.setDraggable(false);
							curMarker = addMarker(100, point);
							curPoint = point;
							curPolyline = aMap.addPolyline(new PolylineOptions().add(curPoint2,point).width(traceLineWidth).color(currentSeekColor).zIndex(101.0f));
							polylineList.add(curPolyline);
						}
						markerList.add(curMarker);
					}
					tracesArray.add(latlngList);
					// A finished segment's last marker is frozen and curPolyline is cleared, so
					// the next segment starts without a joining line.
					curMarker.setDraggable(false);
					curPolyline = null;
				}
			}
			String originTrace = originTraces[originTraceCount-1];
			String[] latlngs = originTrace.split("\\|");
			//开启 轨迹点
			for (int i=0;i<latlngs.length;i++) {
				String latlng = latlngs[i];
				String[] latlngArr = latlng.split(",");
				LatLng point = new LatLng(Double.parseDouble(latlngArr[1]), Double.parseDouble(latlngArr[0]));
				builder.include(point);

				if(i==0) {
					curPoint = point;
					curMarker = addMarker(0, curPoint);
				} else {
					LatLng curPoint2 = new LatLng(curPoint.latitude, curPoint.longitude);	// 旧坐标
					curMarker.setDraggable(false);
					curMarker = addMarker(100, point);
					curPoint = point;
					curPolyline = aMap.addPolyline(new PolylineOptions().add(curPoint2,point).width(traceLineWidth).color(currentSeekColor).zIndex(101.0f));
					polylineList.add(curPolyline);
				}
				// The field latlngList here, which makes the last segment the one that editing
				// extends.
				latlngList.add(point);
				markerList.add(curMarker);
			}
			// Message 8025 switches to editable state through recoveryEditStatus.
			sendUIMessage(8025);
			distance = 0;
			LatLngBounds bounds = builder.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));//第二个参数为四周留空宽度
		}
	}
	
	/**
	 * 生成轨迹后，恢复为可编辑
	 */
	private void recoveryEditStatus(){
		// Edit state with revert and pause on, so further presses extend the last loaded segment.
		setBrowseStatus(1);
		setRevertEnabeld(true);
		setPauseEnabeld(true);
	}
	
	/**
	 * 转换多段轨迹 为OriginTraces的格式
	 */
	private void convertOriginTraces(){
		// Each segment with at least two points becomes "lng,lat|lng,lat|..."; for three points,
		// step j=0 writes p0, and step j=1 writes "|p1" and then "|p2". The != test compares
		// references and holds only for the starting literal, so no '|' precedes the first point.
		originTraces.clear();
		if(tracesArray.size() > 0) {
			for (ArrayList<LatLng> latlngList : tracesArray) {
				int size = latlngList.size();
				if (size > 1) {
					LatLng start = null, end = null;
					String originTrace = "";
					for (int j = 0; j < size - 1; j++) {
						start = latlngList.get(j);
						end = latlngList.get(j + 1);
						if (originTrace != "") {
							originTrace = originTrace + "|";
						}
						originTrace = originTrace + start.longitude + "," + start.latitude;
						if (j == size - 2) {
							originTrace = originTrace + "|" + end.longitude + "," + end.latitude;
						}
					}
					originTraces.add(originTrace);
				}
			}
		}
		if(latlngList.size() > 0) {
			int size = latlngList.size();
			if (size > 1) {
				LatLng start = null, end = null;
				String originTrace = "";
				for (int j = 0; j < size - 1; j++) {
					start = latlngList.get(j);
					end = latlngList.get(j + 1);
					if (originTrace != "") {
						originTrace = originTrace + "|";
					}
					originTrace = originTrace + start.longitude + "," + start.latitude;
					if (j == size - 2) {
						originTrace = originTrace + "|" + end.longitude + "," + end.latitude;
					}
				}
				originTraces.add(originTrace);
			}
		}
	}
	
	/**
	 * 把原始轨迹和道路轨迹转换为字符串
	 */
	private void getTracesInfo(){
		// originTraces comes from convertOriginTraces; traces uses the same format over
		// tracesRoadArray, skipping lists with fewer than two points, such as a trailing empty
		// one.
		traces.clear();
		convertOriginTraces();	// originTrace
		for (ArrayList<LatLng> latlngList : tracesRoadArray) {
			int size = latlngList.size();
			if(size > 1) {
				LatLng start = null,end = null;
				String originTraceStr = "";
				for(int i=0; i<size-1; i++) {
					start = latlngList.get(i);
					end = latlngList.get(i+1);
					if(originTraceStr != "") {
						originTraceStr = originTraceStr + "|";
					}
					originTraceStr = originTraceStr + start.longitude + "," + start.latitude;
					if(i == size-2) {
						originTraceStr = originTraceStr + "|" + end.longitude + "," + end.latitude;
					}
				}
				traces.add(originTraceStr);
			}
		}
	}

	/**
	 * 设置浏览模式:0-生成路跑 1-编辑(可预览) 2-浏览(不可编辑)
	 */
	private void setBrowseStatus(int browseStatus){
		// Sets only the field and the browse icon; the other buttons are set by their own setters.
		this.browseStatus = browseStatus;
		if(browseStatus == 0) {
			imgB_custom_browse.setBackgroundResource(R.drawable.custom_generate_trace);
		}else if(browseStatus == 1) {
			imgB_custom_browse.setBackgroundResource(R.drawable.custom_generate_trace2);
		}else if(browseStatus == 2) {
			imgB_custom_browse.setBackgroundResource(R.drawable.custom_recovery2);
		}
	}
	
	private void setLocation(){
		PermissionUtils.requestPermission(this, 5, mPermissionGrant);
	}


	/**
	 * 设置 逆向
	 */
	private void setRevertEnabeld(boolean isEnable){
		isRevertEnabled = isEnable;
		if(isEnable){
			imgB_revertPoint.setBackgroundResource(R.drawable.custom_revert2);
		} else {
			imgB_revertPoint.setBackgroundResource(R.drawable.custom_revert);
		}
	}
	
	/**
	 * 设置 地图旋转
	 */
	private void setRotateEnabeld(boolean isEnable){
		isRotateEnabled = isEnable;
		if(isEnable){
			imgB_rotateTrace.setBackgroundResource(R.drawable.custom_rotate2);
		} else {
			imgB_rotateTrace.setBackgroundResource(R.drawable.custom_rotate);
		}
	}
	
	/**
	 * 设置 暂停
	 */
	private void setPauseEnabeld(boolean isEnable){
		isPauseEnabled = isEnable;
		if(isEnable){
			imgB_pauseTrace.setBackgroundResource(R.drawable.custom_pause2);
		} else {
			imgB_pauseTrace.setBackgroundResource(R.drawable.custom_pause);
		}
	}

	@Override
	public void onMapLoaded() {	// 地图加载完成的回调函数
		// The top-right button appears only after the map loads, so the instructions and save
		// actions cannot start earlier.
		btn_top_right.setVisibility(View.VISIBLE);
	}
	
}
