/*
 * Builds three line charts for one recorded run from either a live trace bean or a saved history
 * bean: average altitude per minute, steps per minute, and step length per minute. initViews looks
 * up the charts and their axes and calls initChart to fix their look. The first time the page
 * becomes visible, setUserVisibleHint calls loadData, which fills the six entry and label lists
 * and then posts message 5019 through uiHandler. The handler runs updateChartDataUI, which wraps
 * the lists in data sets and hands them to the charts. The beans must be assigned before that
 * first visible call, because loadData never runs again afterwards.
 */
package com.lanbevex.android.activity.map;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseTFragment;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.model.MapTraceHistoryBean;

import java.util.ArrayList;
import java.util.List;

public class RecordChartFragment extends BaseTFragment
{
	private static final String TAG = "SampleRun-" + RecordChartFragment.class.getSimpleName();

	private LineChart chart_height;
	private LineChart chart_step;
	private LineChart chart_stepmeter;
	private XAxis xAxis_height;
	private XAxis xAxis_step;
	private XAxis xAxis_stepmeter;
	private YAxis yAxis_height;
	private YAxis yAxis_step;
	private YAxis yAxis_stepmeter;
	private LinearLayout ll_record_chart_height;
	private LinearLayout ll_record_chart_step;
	private LinearLayout ll_record_chart_stepmeter;

	private String startTime;
	private String finishTime;
	private double overallLength;	// 跑步总里程，单位：米
	private int totalTimeSecond;	// 跑步总时间，单位：秒
	private int isFinished;
	/**
	 * Entry and label lists, rebuilt by loadData and read by updateChartDataUI; each entry is
	 * added together with a label holding its x index as text.
	 */
	List<Entry> heightEntries;
	ArrayList<String> heightLabels;
	List<Entry> stepEntries;
	ArrayList<String> stepLabels;
	List<Entry> stepMeterEntries;
	ArrayList<String> stepMeterLabels;

	public MapTraceHistoryBean historyTraceJson;	// 历史轨迹记录内容
	public MapTraceCustomBean customTraceJson;	// 当前足迹记录内容

	/**
	 * Set after the first visible call even when loadData returned early because both beans were
	 * null.
	 */
	private boolean isDataLoaded = false;	// 设置为true后就不再加载此页面的数据

	public RecordChartFragment() {
		layoutId = R.layout.record_chart_lay;
	}

	/**
	 * 初始化图表
	 */
	private void initChart()
	{
		// Assumes initViews has already fetched the three charts and their axes; each chart gets
		// the same settings: panning on, zoom and taps off, no right axis, no description and no
		// legend.
		chart_height.setDrawBorders(false);	// 是否绘制边线
		chart_height.setBorderWidth(0f);
		chart_height.setDragEnabled(true);	// 设置是否可以通过拖动移动图表
		chart_height.setClickable(false);	// 设置是否可点击
		chart_height.setDoubleTapToZoomEnabled(false);	// 设置是否可以双击缩放图表
		chart_height.setScaleEnabled(false);	// 设置是否能够缩放图表
		
		// 隐藏右侧轴线
		YAxis rightYAxis = chart_height.getAxisRight();	//获取右侧的轴线
		rightYAxis.setEnabled(false);	// 设置是否启用此轴线
		
		// 设置图表描述为空
		chart_height.setDescription("");
		
		// 设置是否显示图例（颜色块及描述）
		chart_height.getLegend().setEnabled(false);

		xAxis_height.setEnabled(true);
		xAxis_height.setDrawAxisLine(true);
		xAxis_height.setDrawGridLines(false);	// 是否绘制网格线
		xAxis_height.setDrawLabels(true);	// 设置是否绘制标签
		xAxis_height.setPosition(XAxis.XAxisPosition.BOTTOM);

		yAxis_height.setDrawAxisLine(true);	// 是否绘制轴线
		yAxis_height.setDrawGridLines(false);	// 是否绘制网格线
		yAxis_height.setGridLineWidth(0);	// 格网线宽度
		// With force set to true, the library draws exactly this many evenly spaced labels between
		// the axis minimum and maximum.
		yAxis_height.setLabelCount(4, true);	// 标签的数目
		yAxis_height.setDrawLabels(true);	// 设置是否绘制标签
		// The axis starts at zero rather than at the smallest plotted value.
		yAxis_height.setAxisMinValue(0);	// 设置轴的开始值
		yAxis_height.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        
		chart_step.setDrawBorders(false);	// 是否绘制边线
		chart_step.setBorderWidth(0f);
		chart_step.setDragEnabled(true);	// 设置是否可以通过拖动移动图表
		chart_step.setClickable(false);	// 设置是否可点击
		chart_step.setDoubleTapToZoomEnabled(false);	// 设置是否可以双击缩放图表
		chart_step.setScaleEnabled(false);	// 设置是否能够缩放图表
		
		// 隐藏右侧轴线
		YAxis rightYAxis2 = chart_step.getAxisRight();	//获取右侧的轴线
		rightYAxis2.setEnabled(false);	// 设置是否启用此轴线
		
		// 设置图表描述为空
		chart_step.setDescription("");
		
		// 设置是否显示图例（颜色块及描述）
		chart_step.getLegend().setEnabled(false);

		xAxis_step.setEnabled(true);
		xAxis_step.setDrawAxisLine(true);
		xAxis_step.setDrawGridLines(false);	// 是否绘制网格线
		xAxis_step.setDrawLabels(true);	// 设置是否绘制标签
		xAxis_step.setPosition(XAxis.XAxisPosition.BOTTOM);

		yAxis_step.setDrawAxisLine(true);	// 是否绘制轴线
		yAxis_step.setDrawGridLines(false);	// 是否绘制网格线
		yAxis_step.setGridLineWidth(0);	// 格网线宽度
		yAxis_step.setLabelCount(5, true);	// 标签的数目
		yAxis_step.setDrawLabels(true);	// 设置是否绘制标签
		yAxis_step.setAxisMinValue(0);	// 设置轴的开始值
		yAxis_step.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        
		chart_stepmeter.setDrawBorders(false);	// 是否绘制边线
		chart_stepmeter.setBorderWidth(0f);
		chart_stepmeter.setDragEnabled(true);	// 设置是否可以通过拖动移动图表
		chart_stepmeter.setClickable(false);	// 设置是否可点击
		chart_stepmeter.setDoubleTapToZoomEnabled(false);	// 设置是否可以双击缩放图表
		chart_stepmeter.setScaleEnabled(false);	// 设置是否能够缩放图表
		
		// 隐藏右侧轴线
		YAxis rightYAxis3 = chart_stepmeter.getAxisRight();	//获取右侧的轴线
		rightYAxis3.setEnabled(false);	// 设置是否启用此轴线
		
		// 设置图表描述为空
		chart_stepmeter.setDescription("");
		
		// 设置是否显示图例（颜色块及描述）
		chart_stepmeter.getLegend().setEnabled(false);

		xAxis_stepmeter.setEnabled(true);
		xAxis_stepmeter.setDrawAxisLine(true);
		xAxis_stepmeter.setDrawGridLines(false);	// 是否绘制网格线
		xAxis_stepmeter.setDrawLabels(true);	// 设置是否绘制标签
		xAxis_stepmeter.setPosition(XAxis.XAxisPosition.BOTTOM);

		yAxis_stepmeter.setDrawAxisLine(true);	// 是否绘制轴线
		yAxis_stepmeter.setDrawGridLines(false);	// 是否绘制网格线
		yAxis_stepmeter.setGridLineWidth(0);	// 格网线宽度
		yAxis_stepmeter.setLabelCount(4, true);	// 标签的数目
		yAxis_stepmeter.setDrawLabels(true);	// 设置是否绘制标签
		yAxis_stepmeter.setAxisMinValue(0);	// 设置轴的开始值
		yAxis_stepmeter.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		// 纵轴标签保留一位小数
	    yAxis_stepmeter.setValueFormatter(new YAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, YAxis yAxis) {
				return String.format("%.1f",value);
			}
		});
	}

	/**
	 * 更新图表数据
	 */
	private void updateChartDataUI()
	{
		// Reached only through message 5019, which loadData sends after all six lists are filled,
		// so none of them is null here.
		LineDataSet lineDataSet_height = new LineDataSet(heightEntries, "");
		lineDataSet_height.setColor(Color.parseColor("#ef8075"));	// 此颜色为line线条颜色（上拱线）
		lineDataSet_height.setDrawValues(false);	// 在数据点上方是否显示数值
		lineDataSet_height.setHighLightColor(0);	// 高亮线颜色设为透明
		lineDataSet_height.setDrawCircles(false);	// 是否在数据点上绘制圆圈
		lineDataSet_height.setDrawCubic(true);	// 是否绘制平滑曲线（圆滑的线条），如果不绘制相当于折线
		lineDataSet_height.setCubicIntensity(0.2f);	// 设置绘制平滑曲线时水平平滑的强度
		lineDataSet_height.setDrawFilled(true);	// 是否绘制当前线下面的区域
		lineDataSet_height.setFillDrawable(getResources().getDrawable(R.drawable.record_chart_height_bg));	// 设置绘制区域的背景
		
		LineData lineData_height = new LineData(heightLabels, lineDataSet_height);
		chart_height.setData(lineData_height);
		
		// Each call replays a 3000 ms rise of the line from the bottom.
		chart_height.animateY(3000);	// 设置起始状态从下向上开始生长

		
		LineDataSet lineDataSet_step = new LineDataSet(stepEntries, "");
		lineDataSet_step.setColor(Color.parseColor("#7dc6fa"));	// 此颜色为line线条颜色（上拱线）
		lineDataSet_step.setDrawValues(false);	// 在数据点上方是否显示数值
		lineDataSet_step.setHighLightColor(0);	// 高亮线颜色设为透明
		lineDataSet_step.setDrawCircles(false);	// 是否在数据点上绘制圆圈
		lineDataSet_step.setDrawCubic(true);	// 是否绘制平滑曲线（圆滑的线条），如果不绘制相当于折线
		lineDataSet_step.setCubicIntensity(0.2f);	// 设置绘制平滑曲线时水平平滑的强度
		lineDataSet_step.setDrawFilled(true);	// 是否绘制当前线下面的区域
		lineDataSet_step.setFillDrawable(getResources().getDrawable(R.drawable.record_chart_step_bg));	// 设置绘制区域的背景
		
		LineData lineData_step = new LineData(stepLabels, lineDataSet_step);
		chart_step.setData(lineData_step);
		
		chart_step.animateY(3000);	// 设置起始状态从下向上开始生长

		
		LineDataSet lineDataSet_stepmeter = new LineDataSet(stepMeterEntries, "");
		lineDataSet_stepmeter.setColor(Color.parseColor("#7dc6fa"));	// 此颜色为line线条颜色（上拱线）
		lineDataSet_stepmeter.setDrawValues(false);	// 在数据点上方是否显示数值
		lineDataSet_stepmeter.setHighLightColor(0);	// 高亮线颜色设为透明
		lineDataSet_stepmeter.setDrawCircles(false);	// 是否在数据点上绘制圆圈
		lineDataSet_stepmeter.setDrawCubic(true);	// 是否绘制平滑曲线（圆滑的线条），如果不绘制相当于折线
		lineDataSet_stepmeter.setCubicIntensity(0.2f);	// 设置绘制平滑曲线时水平平滑的强度
		lineDataSet_stepmeter.setDrawFilled(true);	// 是否绘制当前线下面的区域
		lineDataSet_stepmeter.setFillDrawable(getResources().getDrawable(R.drawable.record_chart_height_bg));	// 设置绘制区域的背景
		
		LineData lineData_stepmeter = new LineData(stepMeterLabels, lineDataSet_stepmeter);
		chart_stepmeter.setData(lineData_stepmeter);
		
		chart_stepmeter.animateY(3000);	// 设置起始状态从下向上开始生长
	}

	/**
	 * Built with the no-argument constructor, so messages are handled on the Looper of the thread
	 * that constructs the fragment; 5019 is the only code acted on.
	 */
	Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			// 1、更新UI
				case 5019: {
					updateChartDataUI();
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	protected void initViews()
	{
		super.initViews();
		
		// rootView must already be inflated when initViews runs; the axes are cached so that
		// initChart can configure them.
		ll_record_chart_height = (LinearLayout) rootView.findViewById(R.id.ll_record_chart_height);
		chart_height = (LineChart) rootView.findViewById(R.id.record_chart_height);
		xAxis_height = chart_height.getXAxis();
		yAxis_height = chart_height.getAxisLeft();
		
		ll_record_chart_step = (LinearLayout) rootView.findViewById(R.id.ll_record_chart_step);
		chart_step = (LineChart) rootView.findViewById(R.id.record_chart_step);
		xAxis_step = chart_step.getXAxis();
		yAxis_step = chart_step.getAxisLeft();
		
		ll_record_chart_stepmeter = (LinearLayout) rootView.findViewById(R.id.ll_record_chart_stepmeter);
		chart_stepmeter = (LineChart) rootView.findViewById(R.id.record_chart_stepmeter);
		xAxis_stepmeter = chart_stepmeter.getXAxis();
		yAxis_stepmeter = chart_stepmeter.getAxisLeft();
		
	    // Must come after the lookups above, because initChart dereferences every chart and axis
	    // field.
	    initChart();	// 初始化图表
	}

	protected void loadData()
	{
		// 没有轨迹数据时不加载
		if(customTraceJson == null && historyTraceJson == null){
			// Returning here still lets setUserVisibleHint mark the page as loaded.
			return;
		}
		
		try {
			// Fresh lists on each call, so no points from an earlier call remain.
			heightEntries = new ArrayList<Entry>();
			heightLabels = new ArrayList<String>();
			stepEntries = new ArrayList<Entry>();
			stepLabels = new ArrayList<String>();
			stepMeterEntries = new ArrayList<Entry>();
			stepMeterLabels = new ArrayList<String>();
			
			// 更新足迹Fragment（有可能是当前跑或历史足迹保存跑）
			if(customTraceJson != null){
				// When both beans are set, this branch runs first; the history branch then appends
				// to the same lists and overwrites startTime, overallLength and totalTimeSecond. A
				// null or non-numeric number string throws into the catch, which skips the chart
				// update.
				startTime = customTraceJson.getStartTime();
				overallLength = Double.parseDouble(customTraceJson.getOverallLength());
				totalTimeSecond = Integer.parseInt(customTraceJson.getTotalTimeSecond());
				
				// 按1分钟统计每分钟的平均海拔值
				int elev = 0;
				// Running sum and count of altitudes for the current minute, plus that minute's
				// index; these carry over from one collection to the next rather than restarting.
				int elevCnt = 0;
				int elevMinute = 0;
				
				int collectionsCount = customTraceJson.getCollections().size();
				for(int i = 0; i < collectionsCount; i++){
					ArrayList<MapTraceCustomBean.Point> tracesList = customTraceJson.getCollections().get(i);
					int tracesListSize = tracesList.size();
					// Collections with zero or one point are skipped entirely.
					if(tracesListSize > 1){
						for(int k = 0; k < tracesListSize; k++){
							MapTraceCustomBean.Point traceItem = tracesList.get(k);
							if(traceItem == null){
								continue;
							}
							
							int curTime = traceItem.getCurTime();
							elev += traceItem.getAltitude();
							elevCnt++;
							
							// A bucket closes on the first point whose elapsed second falls past
							// the current minute, and that point is part of the closing average.
							// Example: points at 0 s, 30 s and 61 s with altitudes 10, 20 and 30
							// give a sum of 60 over 3, so one entry of 20 at x 0, labelled "0".
							// elevMinute advances by only one per point, and points after the last
							// closed minute are never charted.
							if(curTime / 60 > elevMinute){
								heightLabels.add("" + elevMinute);
								heightEntries.add(new Entry((float)(elev*1.0/elevCnt), elevMinute));
								
								elev = 0;
								elevCnt = 0;
								elevMinute++;
							}
						}
					}
				}
				
				
				// getSteps holds cumulative step counts, so each entry is the difference from the
				// previous one. Example: cumulative 120, 250 and 390 chart as 120, 130 and 140.
				// Step length is charted as stored.
				if(customTraceJson.getSteps() != null){
					int stepsInc = 0;
					int stepCount = customTraceJson.getSteps().size();
					for(int s = 0; s < stepCount; s++){
						MapTraceCustomBean.CustomStep stepItem = (MapTraceCustomBean.CustomStep) customTraceJson.getSteps().get(s);
						
						stepLabels.add("" + s);
						stepEntries.add(new Entry(stepItem.getMinuteStep()-stepsInc, s));
						
						stepMeterLabels.add("" + s);
						stepMeterEntries.add(new Entry((float)stepItem.getMinuteStepLength(), s));
						
						stepsInc = stepItem.getMinuteStep();
					}
				}
			}
			// 更新足迹Fragment（有可能是当前正在跑或历史足迹保存跑）
			if(historyTraceJson != null){	// 轨迹列表不为清空，表示有数据
				// Each trace string is a run of points separated by "|"; each point is a comma
				// list whose field 0 is elapsed seconds and field 5 is altitude.
				startTime = historyTraceJson.getStartTime();
				overallLength = Double.parseDouble(historyTraceJson.getOverallLength());
				totalTimeSecond = Integer.parseInt(historyTraceJson.getTotalTimeSecond());
                
                // 按1分钟统计每分钟的平均海拔值
                int elev = 0;
                // Same per-minute averaging as the live branch; because elev is an int, each
                // compound += narrows the running sum back to int after adding the parsed float.
                int elevCnt = 0;
                int elevMinute = 0;
                
                for(int i = 0; i < historyTraceJson.getTraces().length; i++){
                	String [] traces = historyTraceJson.getTraces()[i].split("\\|");
    				
    				// Only the first point's field count is checked; a later point with fewer than
    				// six fields throws ArrayIndexOutOfBoundsException into the catch.
    				if(traces.length > 1 && traces[0].split(",").length > 5){
                        for(int k = 0; k < traces.length; k++){
                        	String [] traceItem = traces[k].split(",");	// 第0项为秒数，第5项为海拔
                        	if(traceItem == null || traceItem.length == 0){
                        		continue;
                        	}
                        	
                            int curTime = Integer.parseInt(traceItem[0]);	// 秒数
                            elev += Float.parseFloat(traceItem[5]);
                            elevCnt++;
                            if(curTime / 60 > elevMinute){
    							heightLabels.add("" + elevMinute);
    							heightEntries.add(new Entry((float)(elev*1.0/elevCnt), elevMinute));
    							
    							elev = 0;
    							elevCnt = 0;
    							elevMinute++;
                            }
                        }
    				}
                }
                
                
                if(historyTraceJson.getSteps() != null){
                	// Steps text is "|"-separated pairs of cumulative steps and step length, and a
                	// single pair is ignored because the length must exceed 1. Example:
                	// "100,0.8|230,0.9" charts steps 100 and 130, and lengths 0.8 and 0.9.
                	String [] stepsData = historyTraceJson.getSteps().split("\\|");
					
					float stepsInc = 0;
					if(stepsData.length > 1){
						int stepCount = stepsData.length;
						for(int c = 0; c < stepCount; c++){
							String [] arrTmp = stepsData[c].split(",");
							
							stepLabels.add("" + c);
							stepEntries.add(new Entry(Float.parseFloat(arrTmp[0])-stepsInc, c));
							
							stepMeterLabels.add("" + c);
							stepMeterEntries.add(new Entry(Float.parseFloat(arrTmp[1]), c));
							
							stepsInc = Float.parseFloat(arrTmp[0]);
						}
					}
                }
                
			}
		
			// Sent only when every parse succeeded; after an exception the lists may be half
			// filled, but they never reach the charts.
			sendMessage(5019);	// 更新UI
		} catch (Exception e) {	
			// Shows the exception message through the inherited error toast.
			showErrorToast("\u663e\u793a\u8bb0\u5f55\u56fe\u8868\u9875\u51fa\u9519\uff1a" + e.getMessage());
		}
	}

	@Override
	public void sendMessage(int what)
	{
		if (uiHandler != null) {
			// Message.obtain takes a pooled message aimed at uiHandler, so handleMessage runs
			// later on the handler's Looper, not inside this call.
			Message msg = Message.obtain(uiHandler, what);
			uiHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		
		// 设定为可见状态且未加载数据时，则加载数据
		if(isVisibleToUser && !isDataLoaded){
			//初始化数据
			loadData();
			
			// Set whatever loadData's outcome was, so a failed or empty load is not retried when
			// the page is shown again.
			isDataLoaded = true;
		}
	}

}
