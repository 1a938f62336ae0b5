/*
 * Shows a finished run on an AMap map view. It draws each recorded trace segment as a polyline
 * colored by the speed of each stretch, adds start, end and per-kilometre markers, and fills a
 * summary panel with distance, time, pace, calorie and split figures. Callers set a data bean,
 * mapStatus and the user fields before the fragment's activity is created. onActivityCreated then
 * sets up the map and calls fillDataView, which picks a color table from the average pace and
 * dispatches to drawRunTraceLine or drawHistoryTraceLine. Both draw methods post message 7002, so
 * updateUIHistory fills the panel later on the UI handler. Toolbar buttons cycle the base map and
 * a world-covering mask polygon or toggle kilometre markers, and a screenshot path saves the map
 * and overlay views as one PNG.
 */
package com.lanbevex.android.activity.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseTFragment;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalRunningFile;
import com.lanbevex.android.framework.handler.ParentHandler;
import com.lanbevex.android.framework.net.HttpClient;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.model.MapTraceHistoryBean;
import com.lanbevex.android.model.MapTraceSystemBean;
import com.lanbevex.android.photo.BitmapTools;
import com.lanbevex.android.photo.util.FileUtils;
import com.lanbevex.android.utils.CustomClickListener;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.ImageDownloadUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RoundImageView;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Implements the AMap screenshot listener so getMapAndViewScreenShot can pass the fragment itself
 * to getMapScreenShot and receive the map image in onMapScreenShot.
 */
public class RecordTraceFragment extends BaseTFragment implements
		AMap.OnMapScreenShotListener {

	private static final String TAG = "ChuangYiPaoBu-" + RecordTraceFragment.class.getSimpleName();

	/** 页面里的地图控件 */
	public MapView mapView;
	
	/** 高德地图实例 */
	public AMap aMap;

	/** 自己设计的运动中的轨迹json */
	public MapTraceCustomBean customTraceJson;
	
	/** 历史轨迹json */
	public MapTraceHistoryBean historyTraceJson;
	
	/** 系统推荐的系统轨迹json */
	public MapTraceSystemBean systemTraceJson;
	
	/**
	 * These are filled through the public setters. userName and photoUrl are read whenever a trace
	 * is drawn; userID is read only when the head image is tapped in history mode.
	 */
	private String userID = "";// 用户ID
	private String userName = "";// 用户姓名
	private String photoUrl = "";// 用户头像路径
	
	/** 会员等级 */
	private int grade = 0;//= -1 非会员，= 0 免费会员，= 1红钻，= 2蓝钻，= 3 黄钻
	
	private LinearLayout ll_user_display_info;
	private ImageView iv_diamond;
	public RoundImageView iv_head_user;// 用户头像
	private TextView tv_user_name;// 用户姓名

	private RelativeLayout rl_tv_trace_ad;
	private TextView tv_trace_ad;
	private ImageView imgV_close_ad;
	
	private TextView	tv_labOverallLength;
	private LinearLayout linear_complete;
	private TextView	tv_complete_totaltime;
	private TextView	tv_complete_speed;
	private TextView	tv_complete_daka;
	private ImageView imgV_record_trace_logo;
	private LinearLayout ll_operations,ll_complete_daka;
	private ImageView imgbtn_hide_map_bg,imgbtn_show_mile,imgbtn_map3d,imgbtn_map_location;
	
	private ImageView imgV_systemTrace;
	private ImageView imgV_close;
	
	/**
	 * Used only until initData replaces it with the user's configured width plus 3.
	 */
	private float traceLineWidth = 9.0F;
	/**
	 * Starts as "0". onCreate may overwrite it from the saved run data, and fillDataView from the
	 * bean in IsHistory and IsNavigate modes. The system-trace click handler treats "0" or empty
	 * as having no ID.
	 */
	public String collectionID = "0";
	
	/** 系统轨迹图片的url */
	public String systemTraceUrl = "";

	/**
	 * The background button moves this through 0→1→2→3→4→0. updateUIHistory puts it back to 0
	 * after each draw.
	 */
	private int isShowMapBg = 0;//底图切换状态 0-4 循环
	private boolean isShowMapBlackBg = true;
	private boolean isShowMileAnnotations = false;//是否显示公里标记
	
	private ParentHandler parentHandler = null;
	
	/**
	 * fillDataView sets this from the segment count. It switches modes 4 and 5 of
	 * getPointColorTime to their alternate tables and keeps the mask clear in updateUIHistory.
	 */
	boolean isLongTrace = false;//轨迹段数是否较多（>=12）
	
	/**
	 * fillDataView overwrites this from the average pace, so 3 only holds until data is shown.
	 */
	private int traceColorsMode = 3;//按配速分档的轨迹配色模式 0-5
	/**
	 * When set, getPointColorTime returns this one color for every stretch. getGradientStartColor
	 * then sees equal colors and returns early, so the trace is drawn in a single color.
	 */
	private String traceColor = null;//用户自定义的轨迹颜色，null 表示按配速着色
	
	private static final int mileDistance = 1000;//每公里的距离（米）
	/**
	 * Holds the time value of each point that carries a kilometre mark, in trace order. The first
	 * pass of either draw method fills it, and updateUIHistory turns consecutive values into
	 * per-kilometre splits.
	 */
	private ArrayList<Integer> arrMileTime;
	
	private boolean isDetailRecord;//展示的是历史的活动页面

	/**
	 * The base fragment inflates layoutId. arrMileTime is created here so the draw methods can
	 * clear it at any later point.
	 */
	public RecordTraceFragment() {
		layoutId = R.layout.record_trace_lay;
		arrMileTime = new ArrayList<Integer>();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mapTraceAnnotations has to exist before initUINormalStatus clears it and before the
		// kilometre toggle reads its size.
		traceColorsMode = 3;
		mapTraceAnnotations = new ArrayList<Marker>();
		
		// The saved run data is a string array. Index 4 holds a collection ID and is taken only
		// when there are at least five entries.
		String[] runDataInfo = LocalRunningFile.getRunDataInfo(activity
				.getApplicationContext());
		if (runDataInfo != null && runDataInfo.length > 4) {
			collectionID = runDataInfo[4];
		}
		
		parentHandler = new ParentHandler(this);
		
		// Falls back to the application-wide user when no user bean was handed in.
		if (userBean == null)
			userBean = RunnerApplication.getUserBean();
		
		// Any trace color other than the two listed values counts as a user choice and gets a
		// leading # so Color.parseColor accepts it; for example ff8800 becomes #ff8800. Otherwise
		// traceColor stays null and stretches are colored by speed.
		if(!userBean.getTraceColor().equals("00eee500") && !userBean.getTraceColor().equals("eee500")){
			traceColor = "#"+userBean.getTraceColor();//轨迹颜色
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		iv_diamond=(ImageView)rootView.findViewById(R.id.iv_diamond);
		rl_tv_trace_ad = (RelativeLayout) rootView.findViewById(R.id.rl_tv_trace_ad);
		tv_trace_ad = (TextView) rootView.findViewById(R.id.tv_trace_ad);
		imgV_close_ad = (ImageView) rootView.findViewById(R.id.imgV_close_ad);
		tv_labOverallLength = (TextView) rootView.findViewById(R.id.tv_labOverallLength);
		linear_complete = (LinearLayout)rootView.findViewById(R.id.linear_complete);
		tv_complete_totaltime = (TextView) rootView.findViewById(R.id.tv_complete_totaltime);
		tv_complete_speed = (TextView) rootView.findViewById(R.id.tv_complete_speed);
		tv_complete_daka = (TextView) rootView.findViewById(R.id.tv_complete_daka);
		imgV_record_trace_logo = (ImageView) rootView.findViewById(R.id.imgV_record_trace_logo);
		ll_operations = (LinearLayout) rootView.findViewById(R.id.ll_operations);
		imgbtn_hide_map_bg = (ImageView) rootView.findViewById(R.id.imgbtn_hide_map_bg);
		imgbtn_show_mile = (ImageView) rootView.findViewById(R.id.imgbtn_show_mile);
		imgbtn_map3d = (ImageView) rootView.findViewById(R.id.imgbtn_map3d);
		imgbtn_map_location = (ImageView) rootView.findViewById(R.id.imgbtn_map_location);
		imgV_systemTrace = (ImageView) rootView.findViewById(R.id.imgV_systemTrace);
		imgV_close = (ImageView) rootView.findViewById(R.id.imgV_close);
		
		ll_user_display_info = (LinearLayout) rootView
				.findViewById(R.id.ll_user_display_info);
		ll_complete_daka = (LinearLayout) rootView.findViewById(R.id.ll_complete_daka);
		iv_head_user = (RoundImageView) rootView.findViewById(R.id.iv_head_user);
		tv_user_name = (TextView) rootView.findViewById(R.id.tv_user_name);
		
		Typeface typeFace = Typeface.createFromAsset( getActivity().getAssets(),"fonts/DINOT-CondBold.otf" );
		tv_complete_distance = (TextView) rootView.findViewById(R.id.tv_complete_distance);
		tv_complete_distance.setTypeface(typeFace);
		tv_complete_totaltime.setTypeface(typeFace);
		tv_complete_speed.setTypeface(typeFace);
		tv_complete_daka.setTypeface(typeFace);
		
		// Fixes the user info panel at a third of the screen width, for example 360 px on a 1080
		// px wide display.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_user_display_info.getLayoutParams();
		layoutParams.width = dm.widthPixels/3;
		ll_user_display_info.setLayoutParams(layoutParams);
		
		// It checks aMap and maskPolygon for null, so it can run before the map exists.
		initUINormalStatus();
		
		// The kilometre markers are built once, on the first tap that gets past the guards; later
		// taps only flip their visibility. A total length under 1000 m holds no full kilometre, so
		// the tap does nothing then.
		imgbtn_show_mile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(customTraceJson==null && historyTraceJson==null){
					showWarnToast("没有轨迹ID");
					return;
				}
				if(overallLength < 1000)
					return;
				imgbtn_show_mile.setEnabled(false);
				
				if(mapTraceAnnotations.size() == 0)
				{
					// Each history trace is a pipe-separated list of points whose comma-separated
					// fields are read here: 2 is longitude, 3 latitude and 4 the kilometre count,
					// where 0 means no mark.
					if ( mapStatus.equalsIgnoreCase("IsHistory") ) {
						for (int i = 0; i < historyTraceJson.getTraces().length; i++) {
							String h = historyTraceJson.getTraces()[i];
							if (StringUtils.isEmpty(h))
								continue;

							// 0时间,1里程,2经度,3纬度,4公里标记
							String[] points = h.split("\\|");
							for (int j = 0; j < points.length; j++) {
								String[] values = points[j].split(",");
								int mileMark = Integer.parseInt(values[4]);
								if (values.length >= 5 && mileMark > 0) {
									double lng = Double.parseDouble(values[2]);
									double lat = Double.parseDouble(values[3]);
									Marker mapTraceAnnotation = addMarker(
											mileMark, new LatLng(lat, lng));// 纬度3，经度2
									mapTraceAnnotations
											.add(mapTraceAnnotation);
								}
							}
						}
					}
					else {
						// Custom-trace markers are created hidden. On this same tap the toggle
						// below shows them, because isShowMileAnnotations is false at that point.
						for (ArrayList<MapTraceCustomBean.Point> arrays : customTraceJson
								.getCollections()) {
							for (MapTraceCustomBean.Point point : arrays) {
								if (point.getMileCount() > 0) {
									Marker mapTraceAnnotation = addMarker(
											point.getMileCount(), new LatLng(
													point.getLat(), point
															.getLng()));
									mapTraceAnnotation.setVisible(false);
									mapTraceAnnotations
											.add(mapTraceAnnotation);
								}
							}
						}
					}
				}

				if (isShowMileAnnotations == true)// 隐藏公里标记
				{
					imgbtn_show_mile.setImageResource(R.drawable.show_mile);
					for (Marker marker : mapTraceAnnotations) {
						marker.setVisible(false);
					}
					isShowMileAnnotations = false;
				} else// 展示公里标记
				{
					imgbtn_show_mile.setImageResource(R.drawable.hide_mile);
					for (Marker marker : mapTraceAnnotations) {
						marker.setVisible(true);
					}
					isShowMileAnnotations = true;
				}
				imgbtn_show_mile.setEnabled(true);

			}
		});
	
		// Each tap moves isShowMapBg one step. 0→1 switches to map type 3 with a clear mask. 1→2
		// paints the mask white and 2→3 paints it black, so only the trace shows. 3→4 returns to
		// map type 1 and 4→0 to map type 4. In these last two steps the mask is translucent black
		// (alpha 100) to dim the map under a speed-colored trace, or clear when a fixed trace
		// color is set. maskPolygon comes from showMaskToMap at the start of either draw method.
		imgbtn_hide_map_bg.setOnClickListener(new CustomClickListener() {

			@Override
			protected void onSingleClick() {
				if(customTraceJson == null && historyTraceJson == null){
					showWarnToast("没有轨迹ID");
					return;
				}
				if(isShowMapBg == 0){
					isShowMapBg = 1;
					imgbtn_hide_map_bg.setImageResource(R.drawable.show_map_bg);
					maskPolygon.setFillColor(Color.argb(0, 0, 0, 0));
					aMap.setMapType(3);
				}
				else if( isShowMapBg == 1 ){//显示白底
					isShowMapBg = 2;
					imgbtn_hide_map_bg.setImageResource(R.drawable.hide_map_bg);	
					maskPolygon.setFillColor(Color.WHITE);
				}
				else if( isShowMapBg == 2 ){//显示黑底
					isShowMapBg = 3;
					imgbtn_hide_map_bg.setImageResource(R.drawable.show_map_bg);	
					maskPolygon.setFillColor(Color.BLACK);
				}
				else if( isShowMapBg == 3 ){
					isShowMapBg = 4;
					imgbtn_hide_map_bg.setImageResource(R.drawable.hide_map_bg);
					if(!StringUtils.isEmpty(traceColor))
						maskPolygon.setFillColor(Color.argb(0, 0, 0, 0));
					else
						maskPolygon.setFillColor(Color.argb(100, 0, 0, 0));
					aMap.setMapType(1);
				}
				else  {
					isShowMapBg = 0;
					imgbtn_hide_map_bg.setImageResource(R.drawable.show_map_bg);
					if(!StringUtils.isEmpty(traceColor))
						maskPolygon.setFillColor(Color.argb(0, 0, 0, 0));
					else
						maskPolygon.setFillColor(Color.argb(100, 0, 0, 0));
					aMap.setMapType(4);
				}
			}

			@Override
			protected void onFastClick() {}
		});	

		imgbtn_map3d.setOnClickListener(new CustomClickListener() {

			@Override
			protected void onSingleClick() {
				setMapType();
			}

			@Override
			protected void onFastClick() {}
		});	
		
		imgbtn_map_location.setOnClickListener(new CustomClickListener() {

			@Override
			protected void onSingleClick() {
				if(aMap != null)
				{
					aMap.setMyLocationEnabled(true);// 设置为true表示显示定位图层并可触发定位，false表示隐藏定位图层并不可触发定位，默认是false
				}
			}

			@Override
			protected void onFastClick() {}
		});	
		
		imgV_record_trace_logo.setOnClickListener(new CustomClickListener() {

			@Override
			protected void onSingleClick() {
				if(customTraceJson==null && historyTraceJson==null){
					showWarnToast("没有轨迹ID");
					return;
				}
				// Toggles only the mask between white and clear. It has its own state in
				// mapAndMaskBGType and leaves the map type alone.
				setMapTypeByLogo();
			}

			@Override
			protected void onFastClick() {}
		});	

	}
	
	@Override
	protected void initData() {
		super.initData();
		
		DisplayMetrics dm = new DisplayMetrics();  
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The stored line width is a numeric string and 3 is added to it, so a stored 6 draws 9 px
		// lines. A non-numeric value makes Float.parseFloat throw here.
		traceLineWidth = Float.parseFloat(userBean.getTraceLineWidth()) + 3;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setIsDetailRecord(boolean isDetailRecord) {
		this.isDetailRecord = isDetailRecord;
	}

	/**
	 * 地图图层切换
	 */
	private void setMapType(){
		// Any map type other than 3 switches to 3, and type 3 switches to 2. The button icon is
		// changed to match each time.
		if(aMap != null ){//切换图层
			if (aMap.getMapType() == 3) {
				imgbtn_map3d.setImageResource(R.drawable.map3d);
				aMap.setMapType(2);
		    } else {
		    	imgbtn_map3d.setImageResource(R.drawable.map_satellite);
		    	aMap.setMapType(3);
		    }
		}
	}
	
	/**
	 * 公里标记
	 */
	private ArrayList<Marker> mapTraceAnnotations;
	
	/**
	 * 初始化正常状态
	 */
	private void initUINormalStatus()
	{
		//初始化
		if ( aMap != null )
		{
			// Clearing the map removes every marker and polyline from an earlier draw. The state
			// below is reset so the toggles start over: background cycle at 0, markers hidden and
			// the marker list empty.
			aMap.clear();
		}		
		//隐藏遮罩
		hideMaskToMap();

		isShowMapBg = 0;
		if ( maskPolygon != null )
		{
			maskPolygon.remove();
			maskPolygon = null;
		}
		
		isShowMileAnnotations = false;
		mapTraceAnnotations.clear();

	}
	
	/**
	 * 在地图上绘制跑步轨迹
	 */
	private void drawRunTraceLine() {
		// Draws in two passes over the custom trace segments. The first pass splits the total
		// distance into multipleNumber equal stretches. Whenever a point reaches the next
		// boundary, it records that stretch's speed color in colors and the number of points the
		// stretch took in colorSqe. The second pass walks the same points again and gives each one
		// a color. Stretch 1 uses its flat color; each later stretch blends from the previous
		// stretch's color toward its own over that point count.
		showMaskToMap();
		
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		
		arrMileTime.clear();
		if(customTraceJson == null)
			return;
		int count = customTraceJson.getCollections().size();
		List<Integer> colors = new ArrayList<Integer>();
		
		double totalSpaceMeter = Double.parseDouble(customTraceJson.getOverallLength());
		// Sets how many equal stretches are used for coloring: 6 under 3 km, 10 under 10 km, and
		// one per km plus one under 25 km (15000 m gives 16). Under 43 km it is one per 2 km
		// (30000 m gives 15), and 20 above that.
		int multipleNumber = 6;
		if(totalSpaceMeter < 3000)
			multipleNumber = 6;
		else if(totalSpaceMeter < 10000)
			multipleNumber = 10;
		else if(totalSpaceMeter < 25000)
			multipleNumber = (int)totalSpaceMeter / 1000 + 1;
		else if(totalSpaceMeter < 43000)
			multipleNumber = (int)totalSpaceMeter / 2000;
		else
			multipleNumber = 20;
		
		double totalTimeMinute = Double.parseDouble(customTraceJson.getTotalTimeSecond());
		List<Integer> colorSqe = new ArrayList<Integer>();
		if(!StringUtils.isEmpty(photoUrl))
			ImageDownloadUtils.getInstance().downloadHead(iv_head_user,photoUrl,R.drawable.head_default);
		else
			iv_head_user.setImageResource(R.drawable.head_default);
		tv_user_name.setText(userName);
		
		int ddCount = 1;
		int itemCount = 0;
		int curTempTime = 0;
		int curTempSpaceMeter = 0;
		for (int i = 0; i < count; i++) {			
			ArrayList<MapTraceCustomBean.Point> points = customTraceJson.getCollections().get(i);
			
			if(points!=null){
				int itemSize = points.size();
				if(itemSize > 1)
				{
					for (int j = 0; j < itemSize; j++) {
						MapTraceCustomBean.Point point = points.get(j);
						if(point == null)
							continue;
						double lng = point.getLng();
						double lat = point.getLat();
						boundsBuilder.include(new LatLng(lat, lng));
						itemCount ++;
						int tempTime = point.getCurTime();
						int tempSpaceMeter = (int)point.getDistance();
						// A point with a kilometre mark adds its time to arrMileTime for the split
						// figures in updateUIHistory.
						if(point.getMileCount() > 0)
							arrMileTime.add(tempTime);
						
						// A stretch closes when the point's distance, plus 1 m of slack, reaches
						// the next boundary ddCount × total / multipleNumber. With 5000 m and 10
						// stretches, the first closes at 499 m or more and the second at 999 m.
						// Its color comes from the time and distance since the previous boundary,
						// and itemCount records how many points it spanned.
						if(tempSpaceMeter + 1 >= ddCount*totalSpaceMeter/multipleNumber){
							int pointTime = (tempTime - curTempTime);
							int pointDistance = (tempSpaceMeter - curTempSpaceMeter);
							
							colorSqe.add(itemCount);
							
							ddCount++;
							curTempTime = tempTime;
							curTempSpaceMeter = tempSpaceMeter;
							
							colors.add(getPointColorTime(pointTime, pointDistance));
							itemCount = 0;
						}
						//最后补一个点颜色
						if(i == count-1 && j == itemSize - 1 && colors.size() < multipleNumber){
							colorSqe.add(1);
							colors.add(colors.get(colors.size()-1));
						}
					}
				}
			}
		}
		List<LatLng> points = null;
		
		// ddCountNew is the stretch the second pass is in, counted from 1. ddCountTemp counts the
		// points seen inside that stretch and is the numerator of the blend ratio.
		int ddCountNew =1;// 当前分段序号
		int ddCountTemp = 0; 
		for (int i = 0; i < count; i++) {
			List<Integer> traceColor_colors = new ArrayList<Integer>();
			points = new ArrayList<LatLng>();
			
			ArrayList<MapTraceCustomBean.Point> pointPoints = customTraceJson.getCollections().get(i);
			
			if(pointPoints!=null){
				int itemSize = pointPoints.size();
				if(itemSize > 1)
				{
					for (int j = 0; j < itemSize; j++) {
						MapTraceCustomBean.Point pointPoint = pointPoints.get(j);		
						if(pointPoint == null)
							continue;
						double lng = pointPoint.getLng();
						double lat = pointPoint.getLat();
						LatLng latLng = new LatLng(lat, lng);//构造一个经度纬度
						points.add(latLng);
						
						
						// Points before the boundary: in stretch 1 they take the flat first color.
						// In later stretches each point moves one step further from the previous
						// stretch's color toward this one; with a colorSqe entry of 4, the points
						// get ratios 1/4, 2/4 and 3/4. The point that reaches the boundary takes
						// the next ratio, resets the counter and moves on to the next stretch.
						if((int)pointPoint.getDistance() < ddCountNew*totalSpaceMeter/multipleNumber){
							// 分段内，颜色逐点渐变
							if(ddCountNew == 1){
								int temp=ddCountNew;
								traceColor_colors.add(colors.get(temp-1));	
							}else if(ddCountNew <= colors.size()){
								int tempColor1 = colors.get(ddCountNew-2);
								int tempColor2 = colors.get(ddCountNew-1);
								int itemTempCount = colorSqe.get(ddCountNew-1);
								ddCountTemp++;
								traceColor_colors.add(getGradientStartColor(tempColor1, tempColor2, ddCountTemp,itemTempCount));
							}
						} 
						else {
							if(ddCountNew == 1){
								int temp=ddCountNew;
								traceColor_colors.add(colors.get(temp-1));
							}else if(ddCountNew <= colors.size()){
								int tempColor1 = colors.get(ddCountNew-2);
								int itemTempCount = colorSqe.get(ddCountNew-1);
								traceColor_colors.add(getGradientStartColor(tempColor1, colors.get(ddCountNew-1), ddCountTemp + 1,itemTempCount));
							}
							ddCountTemp = 0;
							ddCountNew++;							
							
						}
						
						// Only a segment's first point can receive the start marker, and only the
						// final point of the last segment the end marker; the stored marker fields
						// stop repeats. If CoordinateConverter.isAMapDataAvailable reports the
						// start point outside AMap data coverage, the map switches to type 1 and
						// the world grid map is loaded.
						if(j==0){
							if(startMarker == null){
								addMarker(0, latLng);
								//不在高德数据覆盖范围内时加载世界底图
								if(!CoordinateConverter.isAMapDataAvailable(latLng.latitude, latLng.longitude)){
									aMap.setMapType(1);
									MapsInitializer.loadWorldGridMap(true) ;
								}
							}
								
						}
						else if(j==itemSize -1){
							LatLng endLatLng = new LatLng(pointPoint.getLat(), pointPoint.getLng());
							if(i == count -1 && endMarker==null){
								addMarker(-1, latLng);
							}
						}
					}
					//画出颜色连线
					PolylineOptions polylineOptions = new PolylineOptions();
					polylineOptions.width(traceLineWidth);
					polylineOptions.addAll(points);// 添加经纬度至点串
					polylineOptions.zIndex(100f);
					
					polylineOptions.colorValues(traceColor_colors);
					aMap.addPolyline(polylineOptions);				
				}
			}			
		}
		
		LatLngBounds bounds = boundsBuilder.build();
		// Framing waits for the map-loaded callback and then fits every included point with 150 px
		// of padding.
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			
			@Override
			public void onMapLoaded() {
				
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));// 全部点显示出来
				//摄像头变化监听置空值(相当于取消监听事件)
				aMap.setOnCameraChangeListener(null);
			}
		});
		// Posts 7002 instead of calling updateUIHistory directly, so the summary panel is filled
		// by the UI handler after drawing.
		updateUIHistoryEvent();
	}
	
	
	/**
	 * 获取渐变色方法
	 * 
	 * @param startColor
	 *            起始颜色值
	 * @param endColor
	 *            结束颜色值
	 * @param ratio
	 *            当前步数
	 * @param ratioTotal
	 *            总步数
	 * @return 开始颜色到结束颜色的渐变色
	 */
	private int getGradientStartColor(int startColor, int endColor, int ratio,int ratioTotal){
		// Interpolates each RGB channel linearly as start + (end − start) × ratio / ratioTotal. On
		// the integer path, red (255,0,0) to green (0,255,0) at ratio 1 of 4 gives (191,63,0).
		// Equal colors return at once, and the interpolated result is always fully opaque.
		if (startColor == endColor) {
            return startColor;
        }

		// From API 26 the float Color API works with channels from 0 to 1. Older versions use
		// 0–255 ints, and each channel is truncated to an int.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			float r1 = Color.valueOf(startColor).red();
			float g1 = Color.valueOf(startColor).green();
			float b1 = Color.valueOf(startColor).blue();
			float r2 = Color.valueOf(endColor).red();
			float g2 = Color.valueOf(endColor).green();
			float b2 = Color.valueOf(endColor).blue();
			
			float r3 = r1 + (r2 - r1) * ratio / ((float)ratioTotal);
			float g3 = g1 + (g2 - g1) * ratio / ((float)ratioTotal);
			float b3 = b1 + (b2 - b1) * ratio / ((float)ratioTotal);

			Color newColor = Color.valueOf(
					r3,g3,b3);
			return newColor.toArgb();
		}else{
			int r1 = Color.red(startColor);
			int g1 = Color.green(startColor);
			int b1 = Color.blue(startColor);
			int r2 = Color.red(endColor);
			int g2 = Color.green(endColor);
			int b2 = Color.blue(endColor);

			int r3 = (int) (r1 + (r2 - r1) * ratio / ((float)ratioTotal));
			int g3 = (int) (g1 + (g2 - g1) * ratio / ((float)ratioTotal));
			int b3 = (int) (b1 + (b2 - b1) * ratio / ((float)ratioTotal));

			return Color.rgb(r3, g3, b3);
		}
	}
	
	/**
	 * current is the stretch distance divided by the time difference the draw methods pass in as
	 * minute. For example, 500 and 200 give 2.5, which in mode 3 falls in [2.38, 2.56) and yields
	 * #9bff00. Slower stretches get redder colors. A zero time gives Infinity or NaN in the double
	 * division, and both fall through to each table's last branch.
	 */
	private Integer getPointColorTime(int minute, int space){
		double current = (double)space * 1.0 / minute;
		String colorRGB = "#33FF00";//绿色
		if(StringUtils.isEmpty(traceColor)){//按配速着色
			if(traceColorsMode == 0){
				if(current < 3.1){
					colorRGB = "#FF3300";//红色
				}else if(current < 3.2){
					colorRGB = "#FFFF00";//黄色
				}else if(current < 3.3){
					colorRGB = "#CCFF00";
				}else if(current < 3.4){
					colorRGB = "#99FF00";//绿色
				}else if(current < 3.5){
					colorRGB = "#66FF00";//绿色
				}else if(current < 3.6){
					colorRGB = "#33FF00";//绿色
				}else{
					colorRGB = "#00FF00";//绿色
				}
			}else if(traceColorsMode == 1){
				if(current < 2.7){
					colorRGB = "#FF3300";//红色
				}else if(current < 2.8){
					colorRGB = "#FFFF00";//黄色
				}else if(current < 2.95){
					colorRGB = "#CCFF00";
				}else if(current < 3.1){
					colorRGB = "#99FF00";//绿色
				}else if(current < 3.2){
					colorRGB = "#66FF00";//绿色
				}else if(current < 3.3){
					colorRGB = "#33FF00";//绿色
				}else{
					colorRGB = "#00FF00";//绿色
				}
			}else if(traceColorsMode == 2){
				if(current < 2.56){
					colorRGB = "#FF3300";//红色
				}else if(current < 2.77){
					colorRGB = "#FFFF00";//黄色
				}else if(current < 3.03){
					colorRGB = "#CCFF00";
				}else if(current < 3.17){
					colorRGB = "#99FF00";//绿色
				}else if(current < 3.33){
					colorRGB = "#66FF00";//绿色
				}else if(current < 3.5){
					colorRGB = "#33FF00";//绿色
				}else{
					colorRGB = "#00FF00";//绿色
				}
			}else if(traceColorsMode == 3){
				if(current < 1.5){
					colorRGB = "#FF0000";//红色
				}else if(current < 1.6){
					colorRGB = "#ff3c00";//红色
				}else if(current < 1.7){
					colorRGB = "#ffc800";
				}else if(current < 1.9){
					colorRGB = "#ffff00";//黄色
				}else if(current < 2.38){
					colorRGB = "#c8ff00";
				}else if(current < 2.56){
					colorRGB = "#9bff00";//绿色
				}else if(current < 2.77){
					colorRGB = "#64ff00";//绿色
				}else if(current < 3.0){
					colorRGB = "#32ff00";//绿色
				}else{
					colorRGB = "#00FF00";//绿色
				}
			}else if(traceColorsMode == 4){
				// Traces with 12 or more segments use a separate table in modes 4 and 5 that runs
				// only from red toward yellow or orange.
				if(isLongTrace){
					if(current < 0.83){
						colorRGB = "#FF0000";//红色
					}else if(current < 1.0){
						colorRGB = "#FF4500";//橙红色
					}else if(current < 1.3){
						colorRGB = "#FF6347";//番茄色
					}else if(current < 1.85){
						colorRGB = "#FF7F50";
					}else if(current < 2.22){
						colorRGB = "#FF8C00";
					}else if(current < 2.38){
						colorRGB = "#FFA500";
					}else{
						colorRGB = "#ffff00";//黄色
					}
				}else{
					if(current < 0.83){
						colorRGB = "#FF3300";//红色
					}else if(current < 1.0){
						colorRGB = "#FFFF00";//黄色
					}else if(current < 1.3){
						colorRGB = "#CCFF00";
					}else if(current < 1.85){
						colorRGB = "#99FF00";//绿色
					}else if(current < 2.22){
						colorRGB = "#66FF00";//绿色
					}else if(current < 2.38){
						colorRGB = "#33FF00";//绿色
					}else{
						colorRGB = "#00FF00";//绿色
					}
				}
			}else{
				if(isLongTrace){
					if(current < 0.4){
						colorRGB = "#ff0000";//红色
					}else if(current < 0.5){
						colorRGB = "#ff1e00";//红色
					}else if(current < 0.6){
						colorRGB = "#ff3c00";//红色
					}else if(current < 0.7){
						colorRGB = "#ff5a00";
					}else if(current < 0.8){
						colorRGB = "#ff7800";
					}else{
						colorRGB = "#ff9600";
					}
				}else{
					if(current < 0.56){
						colorRGB = "#FF3300";//红色
					}else if(current < 0.6){
						colorRGB = "#FFFF00";//黄色
					}else if(current < 0.64){
						colorRGB = "#CCFF00";
					}else if(current < 0.69){
						colorRGB = "#99FF00";//绿色
					}else if(current < 0.76){
						colorRGB = "#66FF00";//绿色
					}else if(current < 0.83){
						colorRGB = "#33FF00";//绿色
					}else{
						colorRGB = "#00FF00";//绿色
					}
				}
			}
		}else{//使用自定义的轨迹颜色
			// A fixed user color overrides every table, whatever the speed.
			colorRGB = traceColor;
		}
		return Color.parseColor(colorRGB);
	}
	
	/** 遮罩 */
	private Polygon maskPolygon;
	/**
     * 在地图上覆盖一个全球范围的遮罩面，初始为全透明
     */
    private void showMaskToMap(){
    	// Replaces any existing mask with a polygon covering latitudes ±85.999999 and the full
    	// longitude range, starting fully transparent. Its z-index of 99 keeps it under the trace
    	// polylines at 100, so tinting it dims or hides only the base map.
    	if(maskPolygon != null){
    		maskPolygon.remove();
    		maskPolygon = null;
    	}
    	LatLng mXY = new LatLng(85.999999, -179.999999);
        LatLng mXY1 = new LatLng(85.999999, 179.999999) ;
        LatLng mXY2 = new LatLng(-85.999999, 179.999999) ;
        LatLng mXY3 = new LatLng(-85.999999, -179.999999) ;
        maskPolygon = aMap.addPolygon(
				new PolygonOptions()
				.add(mXY,mXY1,mXY2,mXY3)
				.fillColor(Color.argb(0, 0, 0, 0))
				.zIndex(99));
    }
    
    /** 隐藏 面 */
    private void hideMaskToMap(){
    	if(maskPolygon != null){
    		maskPolygon.remove();
    		maskPolygon = null;
    	}
    }
    
	/** 恢复透明底 */
	private void recoverMaskBG(){
		// This and setMaskBGWhite expect maskPolygon to exist; a draw method creates it.
		maskPolygon.setFillColor(Color.argb(0, 0, 0, 0));
	}
	
	/** 设置白色底 */
	private void setMaskBGWhite(){
		maskPolygon.setFillColor(Color.parseColor("#ffffffff"));
	}
	
	/**
	 * Kept separate from isShowMapBg, so the logo toggle and the background cycle each set the
	 * mask color from their own state.
	 */
	private int mapAndMaskBGType = 0;//0 是透明 ，1 是白色
	/** 设置地图样式，隐藏地图与否切换 */
	private void setMapTypeByLogo(){
		if(mapAndMaskBGType == 0){
			mapAndMaskBGType = 1;
			setMaskBGWhite();
		}
		else if(mapAndMaskBGType == 1){
			mapAndMaskBGType = 0;
			recoverMaskBG();
		}
	}
	
	private void setupMap() {
		// Hides the built-in controls, blocks tilting, pushes the logo down by 50 px and starts on
		// map type 4 with the world grid map loaded. It runs before fillDataView because the draw
		// methods may switch the map type afterwards.
		UiSettings uis = aMap.getUiSettings();
		uis.setZoomControlsEnabled(false);// 设置地图默认的缩放按钮是否显示
		uis.setCompassEnabled(false);// 设置地图默认的指南针是否显示
		uis.setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
		uis.setLogoBottomMargin(-50);// 设置 LOGO 的位置，单位是像素
		uis.setTiltGesturesEnabled(false);//不能倾斜
		
		aMap.setMapType(4) ;
		MapsInitializer.loadWorldGridMap(true) ;	
	}
	
	/**
	 * updateUIHistory formats this as the date label and shows the raw string if conversion fails.
	 */
	private String startTime ;
	private String finishTime ;
	/** 总公里数 */
	private double overallLength; //精确到米
	/** 总时间 */
	private int totalTimeSecond;//秒
	/** 用户是否完成此次跑步 */
	private int isFinished;//= 1完成，=0未完成
	
	/**
	 * Only addMarker sets these. Once one is non-null, later segments do not add another start or
	 * end marker.
	 */
	private Marker startMarker;
	private Marker endMarker;
	
	/**
	 * When both beans are set, the custom bean wins. Its summary fields are parsed from strings,
	 * and any parse failure, null field or missing bean for the chosen mapStatus throws into the
	 * catch below, which shows an error toast instead of drawing.
	 */
	public void fillDataView() {
		try {

			if (customTraceJson == null && historyTraceJson == null) {
				return;
			}
		
			int traceCount = 0;
			if(customTraceJson != null){
				startTime = customTraceJson.getStartTime();
				overallLength = Double.parseDouble(customTraceJson.getOverallLength());
				finishTime = customTraceJson.getFinishTime();
				totalTimeSecond = Integer.parseInt(customTraceJson.getTotalTimeSecond());
				isFinished = Integer.parseInt(customTraceJson.getIsFinished());
				traceCount = customTraceJson.getCollections().size();
			}else if(historyTraceJson != null){
				startTime = historyTraceJson.getStartTime();
				overallLength = Double.parseDouble(historyTraceJson.getOverallLength());
				totalTimeSecond = Integer.parseInt(historyTraceJson.getTotalTimeSecond());
				traceCount = historyTraceJson.getTraces().length;
			}
			
			// Twelve or more segments count as a long trace.
			if(traceCount >= 12)
				isLongTrace = true;
			else
				isLongTrace = false;
			
			//配速：每公里用时（秒）
			double distance_Kilometers = overallLength/1000;
			// The average pace in seconds per km picks the color table. 5000 m in 1800 s is 360
			// s/km, which is not below 360, so mode 2; 5000 m in 1500 s is 300 s/km, giving mode
			// 0. Zero distance makes the pace infinite, or NaN if the time is also 0, and both
			// select mode 5.
			double facePace = (double)totalTimeSecond/distance_Kilometers;
			if(facePace < 330)
				traceColorsMode = 0;
			else if(facePace < 360)
				traceColorsMode = 1;
			else if(facePace < 420)
				traceColorsMode = 2;
			else if(facePace < 780)
				traceColorsMode = 3;
			else if(facePace < 900)
				traceColorsMode = 4;
			else
				traceColorsMode = 5;
			
			// IsRun, IsNavigate and IsPlayground all draw with drawRunTraceLine; only IsHistory
			// uses the history path. An unrecognised status draws nothing, and a null one throws
			// into the catch.
			if (mapStatus.equalsIgnoreCase("IsRun")) {
				drawRunTraceLine();

			} else if ( mapStatus.equalsIgnoreCase("IsHistory") ) {
				collectionID = historyTraceJson.getCollectionID();
				drawHistoryTraceLine();
				
			} else if ( mapStatus.equalsIgnoreCase("IsNavigate") ) {
				collectionID = customTraceJson.getCollectionID();
				// A collection ID of "0" only adds a warning; the trace is drawn in both branches.
				if ("0".equals(collectionID)) {
					showWarnToast("collectionID 不能为空");
					drawRunTraceLine();
					return;
				}
				drawRunTraceLine();
			}
			else if (mapStatus.equalsIgnoreCase("IsPlayground")) {
				drawRunTraceLine();
			}
			
		} catch (Exception e) {
			showErrorToast("显示记录轨迹页出错："+e.getMessage());
		}
	}

	/**
	 * save picks the icon: 0 start, -1 end, -100 pass point, anything above 120 the shared
	 * mile_120p drawable, and any other value drawable mile_<save>, so 5 loads mile_5. Start and
	 * end return null when the user setting is "0", so callers may get null. The marker is centred
	 * on its point, made draggable and given z-index −1.
	 */
	private Marker addMarker(int save,LatLng latLng){
		int id = 0;
		MarkerOptions markerOptions = new MarkerOptions();
		if(save == 0){
			if(userBean.getShowStartMarker().equals("0"))
				return null;
			  id = R.drawable.start_point;
		}else if(save == -1){
			if(userBean.getShowEndMarker().equals("0"))
				 return null;
			 id = R.drawable.end_point;
		}
		else{
			if(save > 120){
				id = getResources().getIdentifier("mile_120p", "drawable", getContext().getPackageName());
			}
			else if(save == -100)//经过点
				 id = getResources().getIdentifier("pass_point", "drawable", getContext().getPackageName());
			else
				id = getResources().getIdentifier("mile_"+save, "drawable", getContext().getPackageName());
			
		}
		
		markerOptions.icon(BitmapDescriptorFactory.fromResource(id));
		markerOptions.position(latLng);//LatLng
		markerOptions.anchor(0.5f,0.5f);//居中

		markerOptions.draggable(true);//设置Marker可拖动


		Marker tempMaker = aMap.addMarker(markerOptions);

		tempMaker.setDraggable(true);
		if(save == 0) {
			startMarker = tempMaker;
		}
		else if(save == -1) {
			endMarker = tempMaker;
		}
		tempMaker.setZIndex(-1);  
		
		return tempMaker;
	}
	
	/**
	 * 计算消耗能量
	 * */
	private double calculateCalorie(){
		// Returns 0 unless both time and distance are positive. The leading factors are int
		// arithmetic evaluated left to right, so each division truncates before overallLength
		// brings in doubles. With 1800 s and 5000 m: 1800×60/3600 = 30, ×30×60 = 54000, /400 =
		// 135, then 135 × 5000 / 3600.0 = 187.5.
		if(totalTimeSecond <= 0 || overallLength <= 0)
			return 0;
		return totalTimeSecond * 60 / 3600 * 30 * 60 / 400 * overallLength / 3600.0;
	}
	private TextView tv_complete_distance;
	/**
	 * Runs from handleUIMessage on message 7002, after a draw method has filled arrMileTime and
	 * created maskPolygon.
	 */
	private void updateUIHistory() {
		// Shows kilometres with two decimals, so 5234 m becomes 5.23.
		tv_complete_distance.setText(String.format("%.2f",overallLength/1000));
		tv_complete_totaltime.setText(RunnerUtils.formatTime(totalTimeSecond));
		tv_complete_speed.setText(RunnerUtils.formatSpeedDistance(overallLength, totalTimeSecond));
		tv_complete_daka.setText(String.format("%.1f",calculateCalorie()));
		
		try {
			String newDate = DateUtils.converStringToString(startTime, "MM月dd日 HH:mm");
			tv_labOverallLength.setText(newDate);
		} catch (Exception e) {
			tv_labOverallLength.setText(startTime);
		}
		
		int listSize = arrMileTime.size();
		// With no kilometre marks, both the slowest and the fastest line show the overall pace.
		if(listSize < 1){
			((TextView) rootView.findViewById(R.id.tv_complete_minMileSpeed))
			.setText(String.format("最慢%s",RunnerUtils.formatSpeedDistance(
					overallLength, totalTimeSecond)));
			((TextView) rootView.findViewById(R.id.tv_complete_maxMileSpeed))
			.setText(String.format("最快%s",RunnerUtils.formatSpeedDistance(
					overallLength, totalTimeSecond)));
		}else{
			// Splits are the differences between consecutive marked times, the first measured from
			// 0. Times 300, 610 and 900 give splits 300, 310 and 290, so the slowest is 310 and
			// the fastest 290, each shown as the pace over 1000 m.
			double maxTime = 0,minTime = 360000 ,sTime = 0;
			for(int i = 0 ; i < listSize ; i++){
				double temp = arrMileTime.get(i) - sTime;
				if(temp > maxTime)
					maxTime = temp;
				if(temp < minTime)
					minTime = temp;
				sTime = arrMileTime.get(i);
			}
			((TextView) rootView.findViewById(R.id.tv_complete_minMileSpeed))
					.setText(String.format("最慢%s",RunnerUtils.formatSpeedDistance(
					mileDistance, maxTime)));
			((TextView) rootView.findViewById(R.id.tv_complete_maxMileSpeed))
				.setText(String.format("最快%s",RunnerUtils.formatSpeedDistance(
				mileDistance, minTime)));
		}
		
		linear_complete.setVisibility(View.VISIBLE);

		// Resets the toolbar icons and the background cycle after drawing. The mask stays clear
		// for a fixed trace color or a long trace, and is otherwise translucent black (alpha 100).
		imgbtn_show_mile.setImageResource(R.drawable.show_mile);
		isShowMapBg = 0;
		imgbtn_hide_map_bg.setImageResource(R.drawable.hide_map_bg);
		imgbtn_map3d.setImageResource(R.drawable.map_satellite);
		if(!StringUtils.isEmpty(traceColor))
			maskPolygon.setFillColor(Color.argb(0, 0, 0, 0));
		else if(isLongTrace)
			maskPolygon.setFillColor(Color.argb(0, 0, 0, 0));
		else
			maskPolygon.setFillColor(Color.argb(100, 0, 0, 0));
		
		showMembershipDiamond();
	}
	
	/**
	 * 	通过消息更新完成页UI
	 */
	private void updateUIHistoryEvent()
	{
		// handleUIMessage maps 7002 to updateUIHistory.
		sendUIMessage(7002);
	}
	
	
	
	/**
	 * 在地图上绘制历史轨迹
	 */
	private void drawHistoryTraceLine() {
		// Uses the same two-pass coloring as drawRunTraceLine, but reads each trace as
		// pipe-separated points with comma fields: 0 time, 1 distance, 2 longitude, 3 latitude and
		// 4 kilometre mark. It also wires the system-trace thumbnail, its close button and the
		// head image, which opens SupermanHistoryActivity with userID and userName.
		showMaskToMap();
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		arrMileTime.clear();
		if(historyTraceJson == null)
			return;
		
		imgV_systemTrace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a usable collection ID, the system trace screen opens directly. Otherwise,
				// when the network is up, request 10069 is posted and the screen opens with the
				// response text as its collectionID extra. A failed request is only logged.
				if(!StringUtils.isEmpty(collectionID) && !collectionID.equals("0")){
					Intent intent = new Intent(activity, SystemTraceActivity.class);
					intent.putExtra("isHideOperationButton", "1");
					intent.putExtra("collectionID", collectionID);
					activity.startActivity(intent);
				}else{	
					if (RunnerApplication.isNetworkAvailable(activity)) {
						HttpClient httpClient = HttpClient.instances();
						RequestParams rp = UrlUtils.putSaveParam(null);
						rp.put("collectionTraceID",collectionID);
						httpClient.postRequest(10069,
								UrlUtils.formatUrl("trace", "getSystemTraceID4Record"),UrlUtils.encodeRP(rp),
								new AsyncHttpResponseHandler() {
			
									@Override
									public void onFailure(int cmdCode, Header[] arg1,
											byte[] arg2, Throwable error, String msg,int index) {
										LogUtils.LogE(TAG, msg);
									}
			
									@Override
									public void onSuccess(int cmdCode, Header[] arg1,
											byte[] arg2, String msg,int index) {
										Intent intent = new Intent(activity, SystemTraceActivity.class);
										intent.putExtra("isHideOperationButton", "1");
										intent.putExtra("collectionID", msg);
										activity.startActivity(intent);
									}
			
								});
					} else {
						showWarnToast("没有网络");
					}	
				}
			}
		});
		
		// Hides both the thumbnail and its close button; showSystemTracePicture can bring them
		// back because it checks isShown.
		imgV_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgV_systemTrace.setVisibility(View.INVISIBLE);
				imgV_close.setVisibility(View.INVISIBLE);
			}
		});
		
		
		int count = historyTraceJson.getTraces().length;
		
		List<Integer> colors = new ArrayList<Integer>();
		
		double totalSpaceMeter = Double.parseDouble(historyTraceJson.getOverallLength());
		int multipleNumber = 6;
		if(totalSpaceMeter < 3000)
			multipleNumber = 6;
		else if(totalSpaceMeter < 10000)
			multipleNumber = 10;
		else if(totalSpaceMeter < 25000)
			multipleNumber = (int)totalSpaceMeter / 1000 + 1;
		else if(totalSpaceMeter < 43000)
			multipleNumber = (int)totalSpaceMeter / 2000;
		else
			multipleNumber = 20;

		List<Integer> colorSqe = new ArrayList<Integer>();
		if(!StringUtils.isEmpty(photoUrl))
			ImageDownloadUtils.getInstance().downloadHead(iv_head_user,photoUrl,R.drawable.head_default);
		else
			iv_head_user.setImageResource(R.drawable.head_default);
		tv_user_name.setText(userName);
		
		iv_head_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SupermanHistoryActivity.class);
				intent.putExtra("userID",userID);
				intent.putExtra("userName",userName);
				activity.startActivity(intent);
			}
		});
		
		int ddCount = 1;
		int itemCount = 0;
		int curTempTime = 0;
		int curTempSpaceMeter = 0;
		for (int i = 0; i < count; i++) {
			String h = historyTraceJson.getTraces()[i];
			String[] points = h.split("\\|");
			int itemSize = points.length;
			if(itemSize > 1)
			{
				for (int j = 0; j < itemSize; j++) {
					String[] values = points[j].split(",");	
					if(values == null || values.length == 0)
						continue;
					double lat = Double.valueOf(values[3]);
					double lng = Double.valueOf(values[2]);
					boundsBuilder.include(new LatLng(lat, lng));
					itemCount ++;
					int tempTime = Integer.parseInt(values[0]);//时间
					int tempSpaceMeter = Integer.parseInt(values[1]);//距离
					int mileMark = Integer.parseInt(values[4]);//公里标记点
					if(mileMark > 0)
						arrMileTime.add(tempTime);
					
					// Uses the same boundary rule as the run path, with distance taken from field
					// 1 as an int. A non-integer field throws into fillDataView's catch.
					if(tempSpaceMeter + 1 >= ddCount*totalSpaceMeter/multipleNumber){
						int pointTime = (tempTime - curTempTime);
						int pointDistance = (tempSpaceMeter - curTempSpaceMeter);
						colorSqe.add(itemCount);
						ddCount++;
						curTempTime = tempTime;
						curTempSpaceMeter = tempSpaceMeter;
						
						colors.add(getPointColorTime(pointTime, pointDistance));
						itemCount = 0;
					}
					//最后补一个点
					if(i == count-1 && j == itemSize - 1 && colors.size() < multipleNumber){
						colorSqe.add(1);
						colors.add(colors.get(colors.size()-1));
					}
				}
			}
		}
		
		List<LatLng> points = null;
		
		int ddCountNew =1;// 当前分段序号
		int ddCountTemp = 0; 
		for (int i = 0; i < count; i++) {
			//真实轨迹
			List<Integer> traceColor_colors = new ArrayList<Integer>();
			points = new ArrayList<LatLng>();
			String h = historyTraceJson.getTraces()[i];
			String[] pointPoints = h.split("\\|");
			
			int itemSize = pointPoints.length;
			if(itemSize > 1)
			{
				for (int j = 0; j < itemSize; j++) {
					
					String[] values = pointPoints[j].split(",");	
					if(values == null || values.length == 0)
						continue;
					double lat = Double.valueOf(values[3]);
					double lng = Double.valueOf(values[2]);
					LatLng latLng = new LatLng(lat, lng);//构造一个经度纬度
					points.add(latLng);
					
					// The distance field is compared against the current boundary without the 1 m
					// slack used in the first pass.
					if(Integer.parseInt(values[1]) < ddCountNew*totalSpaceMeter/multipleNumber){
						// 分段内，颜色逐点渐变
						if(ddCountNew == 1){
							int temp=ddCountNew;
							traceColor_colors.add(colors.get(temp-1));
						}else if(ddCountNew <= colors.size()){
							int tempColor1 = colors.get(ddCountNew-2);
							int tempColor2 = colors.get(ddCountNew-1);
							int itemTempCount = colorSqe.get(ddCountNew-1);
							ddCountTemp++;
							
							traceColor_colors.add(getGradientStartColor(tempColor1, tempColor2, ddCountTemp,itemTempCount));
						}
					} else {
						
						if(ddCountNew == 1){
							int temp=ddCountNew;
							traceColor_colors.add(colors.get(temp-1));
						}else if(ddCountNew <= colors.size()){
							int tempColor1 = colors.get(ddCountNew-2);
							int itemTempCount = colorSqe.get(ddCountNew-1);
							
							traceColor_colors.add(getGradientStartColor(tempColor1, colors.get(ddCountNew-1), ddCountTemp+1,itemTempCount));
						}
						ddCountTemp = 0;
						ddCountNew++;							
						
					}
					
					if(j==0){
						if(startMarker == null){
							addMarker(0, latLng);
							//不在高德数据覆盖范围内时加载世界底图
							if(!CoordinateConverter.isAMapDataAvailable(latLng.latitude, latLng.longitude)){
								aMap.setMapType(1);
								MapsInitializer.loadWorldGridMap(true) ;									
							}
						}
						
					}
					else if(j==itemSize -1){
						LatLng endLatLng = new LatLng(Double.valueOf(values[3]), Double.valueOf(values[2]));
						if(i == count -1 && endMarker==null){
							addMarker(-1, latLng);
						}
					}
				}
				//画出颜色连线
				PolylineOptions polylineOptions = new PolylineOptions();
				polylineOptions.width(traceLineWidth);
				polylineOptions.addAll(points);// 添加经纬度至点串
				polylineOptions.zIndex(100f);
				
				polylineOptions.colorValues(traceColor_colors);
				aMap.addPolyline(polylineOptions);	
			}			
		} 
	
		LatLngBounds bounds = boundsBuilder.build();
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			
			@Override
			public void onMapLoaded() {				
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));// 全部点显示出来
				//摄像头变化监听置空值(相当于取消监听事件)
				aMap.setOnCameraChangeListener(null);
					
			}
		});
				
		updateUIHistoryEvent();
	}
	
	/**
	 * Projects every point through the map's current projection, so the pixels are only valid for
	 * the camera position at call time. Each trace with two or more points becomes one string of
	 * integer pixels like "x,y|x,y"; shorter traces are skipped. Returns null when the bean for
	 * the active mode is missing.
	 */
	public ArrayList<String> getScreenPointsOfTraces(){
		
		ArrayList<String> screenPoints = new ArrayList<String>();
		if ( mapStatus.equalsIgnoreCase("IsHistory") ) {
			if(historyTraceJson == null)
				return null;
			
			int count = historyTraceJson.getTraces().length;
			for (int i = 0; i < count; i++) {
				String h = historyTraceJson.getTraces()[i];
				
				String[] pointPoints = h.split("\\|");	
				if(pointPoints==null)
					continue;
				int pointPointSize = pointPoints.length;
				if(pointPointSize <= 1)
					continue;
				if(pointPointSize > 1)
				{
					String screenPoint = "";
					for (int j = 0; j < pointPointSize; j++) {
						
						String[] values = pointPoints[j].split(",");	
						if(values == null || values.length == 0)
							continue;
						double lat = Double.valueOf(values[3]);
						double lng = Double.valueOf(values[2]);
						
						LatLng latLng = new LatLng(lat, lng);//构造一个经度纬度
						Point point = aMap.getProjection().toScreenLocation(latLng);
						if (j > 0) {
							screenPoint += "|";
						}
						screenPoint += String.format(Locale.CHINESE, "%d,%d", point.x,point.y);						
					}
					screenPoints.add(screenPoint);
				}			
			}
		} else {
			if(customTraceJson == null)
				return null;
			//真实轨迹
			int count = customTraceJson.getCollections().size();
			for (int i = 0; i < count; i++) {	
				
				ArrayList<MapTraceCustomBean.Point> pointPoints = customTraceJson.getCollections().get(i);
				
				if(pointPoints==null)
					continue;
				int itemSize = pointPoints.size();
				if(itemSize <= 1)
					continue;
				if(itemSize > 1)
				{
					String screenPoint = "";
					for (int j = 0; j < itemSize; j++) {
						MapTraceCustomBean.Point pointPoint = pointPoints.get(j);	
						if(pointPoint == null)
							continue;
						double lng = pointPoint.getLng();
						double lat = pointPoint.getLat();
						LatLng latLng = new LatLng(lat, lng);//构造一个经度纬度
						Point point = aMap.getProjection().toScreenLocation(latLng);
						if (j > 0) {
							screenPoint += "|";
						}
						screenPoint += String.format(Locale.CHINESE, "%d,%d", point.x,point.y);					
					}
					screenPoints.add(screenPoint);
				}			
			}
		}
		
		return screenPoints;
	}
	
	
	
	/**
	 * Compared ignoring case against IsRun, IsHistory, IsNavigate and IsPlayground. It must be set
	 * before fillDataView, the kilometre toggle or getScreenPointsOfTraces reads it.
	 */
	private String mapStatus;
	
	/**
	 * AMap delivers the map image asynchronously to onMapScreenShot(Bitmap), which hides the
	 * progress indicator when saving ends.
	 */
	public void getMapAndViewScreenShot(){
		showProgress("正在截屏…");
		aMap.getMapScreenShot(this);
	}

	@Override
	public void onMapScreenShot(final Bitmap mapBitmap) {
		// The composite is sized to contentLayout. The map image and four overlay views are drawn
		// in order at their own left and top offsets, so later views paint over earlier ones. The
		// drawing cache is enabled on each view just before it is read.
		final Bitmap sbitmap = Bitmap.createBitmap(contentLayout.getWidth(),
				contentLayout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(sbitmap);

		canvas.drawBitmap(mapBitmap, mapView.getLeft(), mapView.getTop(),
				null);
		imgV_record_trace_logo.setDrawingCacheEnabled(true); 
		canvas.drawBitmap(imgV_record_trace_logo.getDrawingCache(), imgV_record_trace_logo.getLeft(),
				imgV_record_trace_logo.getTop(), null);
		linear_complete.setDrawingCacheEnabled(true); 
		canvas.drawBitmap(linear_complete.getDrawingCache(), linear_complete.getLeft(),
				linear_complete.getTop(), null);
		tv_labOverallLength.setDrawingCacheEnabled(true); 
		canvas.drawBitmap(tv_labOverallLength.getDrawingCache(), tv_labOverallLength.getLeft(),
				tv_labOverallLength.getTop(), null);
		ll_operations.setDrawingCacheEnabled(true); 
		canvas.drawBitmap(ll_operations.getDrawingCache(), ll_operations.getLeft(),
				ll_operations.getTop(), null);

		// 异步处理
		new Thread() {
			@Override
			public void run() {
				
				// 检测SDCARD是否存在
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					File file = new File(FileUtils.SDPATH);
					if (!file.exists()) {
						file.mkdirs();
					}
					String fileName = System.currentTimeMillis() + ".png";

					String destFile = FileUtils.SDPATH + fileName;
					try {
						BitmapTools.saveBitmap(sbitmap, destFile);

						mapBitmap.recycle();
						
						Intent filterIntent = new Intent();
						filterIntent.setAction("broadcast_record_main_screenshot_activity");
						filterIntent.putExtra("fileUrl", destFile);
						activity.sendBroadcast(filterIntent);
						
						hideProgress();

					} catch (Exception e) {
						hideProgress();
						// The alert is chosen by the exception text: a permission-denied message
						// gets a settings hint, and any other message a plain toast.
						if( e.getMessage() != null && e.getMessage().contains("Permission denied") ){
							showAlertWithTitle("没有存储卡读写权限","在手机系统设置里开启创意跑步app的存储权限，并重启创意跑步即可");
						}
						else
							showErrorToast(e.getLocalizedMessage());
					}
				} else {
					hideProgress();
					showWarnToast("没有读写相册权限");
				}
			}
		}.start();
	}

	/**
	 * Left empty; the one-argument callback does all the work.
	 */
	@Override
	public void onMapScreenShot(Bitmap bitmap, int status) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// MapView needs the host's resume and pause forwarded to it, and both are null-checked
		// because onDestroy clears the view.
		if (mapView != null)
			mapView.onResume();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
		
	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null)
			mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The map view and map are created only once. fillDataView runs only when aMap was still
		// null, so data set after this point needs an explicit fillDataView call. Any failure here
		// ends in a toast.
		super.onActivityCreated(savedInstanceState);
		try{
			if (mapView == null) {				
				mapView = (MapView) rootView.findViewById(R.id.map);
				mapView.onCreate(savedInstanceState);
			}
			if(aMap == null){
				aMap = mapView.getMap();
				setupMap();
				fillDataView();
			}
			
		} catch (Exception e) {
			showErrorToast("高德地图初始化失败。error_msg:"+e.getMessage());
		}
	}
	
	@Override
	public void onDestroy() {
		// aMap is dropped before MapView.onDestroy, and the beans, views, marker list and mask
		// references are cleared. Any later call that touches these fields will find null.
		LogUtils.LogD(TAG, "onDestroy");
		
		aMap = null;
		if (mapView != null)
			mapView.onDestroy();
		mapView = null;
		
		if(customTraceJson != null)
			customTraceJson = null;
		if(historyTraceJson != null)
			historyTraceJson = null;
		if(systemTraceJson != null)
			systemTraceJson = null;
		if(arrMileTime != null)
			arrMileTime = null;
		if(linear_complete != null)
			linear_complete = null;
		if(tv_labOverallLength != null)
			tv_labOverallLength = null;
		if(tv_complete_distance != null)
			tv_complete_distance = null;
		if(tv_complete_totaltime != null)
			tv_complete_totaltime = null;
		if(tv_complete_speed != null)
			tv_complete_speed = null;
		if(tv_complete_daka != null)
			tv_complete_daka = null;
		if(mapTraceAnnotations != null)
			mapTraceAnnotations = null;	
		if(maskPolygon != null)
			maskPolygon = null;
				
		parentHandler = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.LogD(TAG, "onDestroyView");
	}
	
	
	@Override
	public void handleUIMessage(Message msg) {
		// 7002 fills the summary panel, 5010 shows an upload toast, 8026 shows the system-trace
		// thumbnail and 7003 zooms. Every message is then passed on to the base handler.
		switch (msg.what) {
		case 7002:
			updateUIHistory();
			break;
		case 5010:
			showSuccessToast("上传成功");
			break;
		case 8026:
			imgV_systemTrace.setVisibility(View.VISIBLE);
			imgV_close.setVisibility(View.VISIBLE);
			// The thumbnail is loaded from systemTraceUrl when it is set, and a bundled
			// placeholder image is used otherwise.
			if(!StringUtils.isEmpty(systemTraceUrl)) {
				ImageDownloadUtils.getInstance().downloadHomeSmallImage(imgV_systemTrace, systemTraceUrl);
			}
			else
				imgV_systemTrace.setImageResource(R.drawable.bg_100100);
			
			break;
		case 7003://放大到16.5级
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16.5f));
			break;
		}
		
		super.handleUIMessage(msg);
	}
	
	public String getUserID() {
		return userID;
	}
	
	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	
	public void setMapStatus(String mapStatus) {
		this.mapStatus = mapStatus;
	}
	
	/**
	 * Grade -1 shows a gray diamond, 1 red, 2 blue and 3 yellow. Grade 0 and any other value leave
	 * the icon as it is.
	 */
	private void showMembershipDiamond(){
		if(grade == -1){
			//非会员钻石
			iv_diamond.setImageDrawable(getResources().getDrawable(R.drawable.diamond_gray));
			iv_diamond.setVisibility(View.VISIBLE);
		}else if(grade == 0){
			//免费会员不作处理
		}else if(grade == 1){
			iv_diamond.setImageDrawable(getResources().getDrawable(R.drawable.diamond_red));
			iv_diamond.setVisibility(View.VISIBLE);
		}else if(grade == 2){
			iv_diamond.setImageDrawable(getResources().getDrawable(R.drawable.diamond_blue));
			iv_diamond.setVisibility(View.VISIBLE);
		}else if(grade == 3){
			iv_diamond.setImageDrawable(getResources().getDrawable(R.drawable.diamond_yellow));
			iv_diamond.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts 8026 only when the thumbnail is not already on screen, so repeated calls do not reload
	 * the image.
	 */
	public void showSystemTracePicture() {
		if (!imgV_systemTrace.isShown())
			sendUIMessage(8026);			
	}
	
	/**
	 * Only moves the camera and draws nothing. It fits the points of the system trace and of the
	 * recorded trace together with 250 px of padding, then shifts the view by 50, 50 pixels with
	 * scrollBy. The system trace loop is bounded by getTraceCount rather than by the array length.
	 */
	private void showNaviRunLine(){
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		
		//系统轨迹
		int count = systemTraceJson.getTraceCount();
		for (int i = 0; i < count; i++) {
			
			MapTraceSystemBean.Point[] pointPoints = systemTraceJson.getTraces()[i];
			int itemSize = pointPoints.length;
			if(itemSize > 1)
			{
				for (int j = 0; j < itemSize; j++) {
					MapTraceSystemBean.Point pointPoint = pointPoints[j];			
						
					double lat = Double.valueOf(pointPoint.getLat());
					double lng = Double.valueOf(pointPoint.getLng());
					boundsBuilder.include(new LatLng(lat, lng));
				}
			}
		}
		
		//真实轨迹
		count = customTraceJson.getCollections().size();
		for (int i = 0; i < count; i++) {
			
			ArrayList<MapTraceCustomBean.Point> pointPoints = customTraceJson.getCollections().get(i);
			
			if(pointPoints!=null){
				int itemSize = pointPoints.size();
				if(itemSize > 1)
				{
					for (int j = 0; j < itemSize; j++) {
						MapTraceCustomBean.Point pointPoint = pointPoints.get(j);			
						if(pointPoint == null)
							continue;
						double lng = pointPoint.getLng();
						double lat = pointPoint.getLat();
						boundsBuilder.include(new LatLng(lat, lng));
					}
				}
			}
		}
		LatLngBounds bounds = boundsBuilder.build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 250));// 全部点显示出来
		aMap.moveCamera(CameraUpdateFactory.scrollBy(50, 50));
	}
}
