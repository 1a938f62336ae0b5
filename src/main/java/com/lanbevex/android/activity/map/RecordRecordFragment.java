/*
 * Fills the summary page of one recorded run: distance, duration, pace, average speed, steps, step
 * rate and an estimated climb. On the first visible call, setUserVisibleHint runs loadData, which
 * copies the totals from the live or history bean and accumulates the climb. loadData then posts
 * message 5017 so that uiHandler runs updateRecordDataUI, which formats the values into the text
 * views found by initViews.
 */
package com.lanbevex.android.activity.map;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseTFragment;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.model.MapTraceHistoryBean;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.RunnerUtils;

import java.util.ArrayList;

public class RecordRecordFragment extends BaseTFragment
{
	private static final String TAG = "SampleRun-" + RecordRecordFragment.class.getSimpleName();

	private TextView tv_mile;
	private TextView tv_date;
	private TextView tv_labOverallLength;
	private TextView tv_speedMinute;
	private TextView tv_speedHour;
	private TextView tv_steps;
	private TextView tv_step_rate;
	private TextView tv_height;

	/**
	 * Accumulated by loadData and never reset there, so it holds a single run's climb only because
	 * loadData runs once per instance.
	 */
	private double altitude = 0.0d;	// 爬升高度
	private int step = 0;	// 步数

	private String startTime;
	private double overallLength;	// 跑步总里程，单位：米
	private int totalTimeSecond;	// 跑步总时间，单位：秒

	public MapTraceHistoryBean historyTraceJson;	// 历史轨迹记录内容
	public MapTraceCustomBean customTraceJson;	// 当前足迹记录内容

	private boolean isDataLoaded = false;	// 设置为true后就不再加载此页面的数据

	public RecordRecordFragment() {
		layoutId = R.layout.record_record_lay;
	}

	Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			// 1、更新UI
				case 5017: {
					updateRecordDataUI();
					break;
				}
			}
		}
	};

	private void updateRecordDataUI()
	{
		try {
			// If the start time cannot be reformatted with this pattern, the raw string is shown
			// instead.
			String dateTime = DateUtils.converStringToString(startTime, "MM月dd日 HH:mm");
			tv_labOverallLength.setText(dateTime);	// 显示****月**日 **:**
		} catch (Exception e) {
			tv_labOverallLength.setText(startTime);
		}

		// Metres to kilometres with two decimals; for example, 5234 becomes "5.23".
		String dispText = String.format("%.2f", (overallLength / 1000));
		tv_mile.setText(dispText);	// （总）公里
		
		dispText = RunnerUtils.formatTime(totalTimeSecond);
		tv_date.setText(dispText);	// 时间：几时几分几秒
        
        dispText = RunnerUtils.formatSpeedDistance(overallLength, totalTimeSecond);
		tv_speedMinute.setText(dispText);	// 平均配速
		
		// 每小时平均时速kmh
        dispText = String.format("%.2f", (overallLength/(double)totalTimeSecond)*3.6);
		// Metres per second times 3.6 gives km/h; for example, 5000 m in 1800 s is 2.78 m/s, shown
		// as "10.00".
		tv_speedHour.setText(dispText);
		
		tv_steps.setText(Integer.toString(step));	// 步数
		
		// Steps per minute; for example, 3000 steps over 1800 s gives "100.0". With zero steps,
		// the view keeps its layout text.
		if(step > 0){
			dispText = String.format("%.1f", ((float)step/(float)totalTimeSecond)*60);	// 每分钟步数
			tv_step_rate.setText(dispText);	// 平均步频
		}
		
		
		dispText = String.format("%.1f", altitude);
		tv_height.setText(dispText);	// 爬升
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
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
		
		tv_labOverallLength = (TextView) rootView.findViewById(R.id.tv_labOverallLength);
		tv_mile = (TextView) rootView.findViewById(R.id.tv_mile);
		tv_date = (TextView) rootView.findViewById(R.id.tv_date);
		tv_speedHour = (TextView) rootView.findViewById(R.id.tv_speedHour);
		tv_speedMinute = (TextView) rootView.findViewById(R.id.tv_speedMinute);
		tv_steps = (TextView) rootView.findViewById(R.id.tv_steps);
		tv_step_rate = (TextView) rootView.findViewById(R.id.tv_step_rate);
		tv_height = (TextView) rootView.findViewById(R.id.tv_height);
		
		// Loads the font from the app assets, so the fragment must be attached to an activity at
		// this point.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINOT-CondBold.otf");
		tv_mile.setTypeface(font);
		tv_date.setTypeface(font);
		tv_speedHour.setTypeface(font);
		tv_speedMinute.setTypeface(font);
		tv_steps.setTypeface(font);
		tv_step_rate.setTypeface(font);
		tv_height.setTypeface(font);
	}

	protected void loadData()
	{
		// 没有轨迹数据时不加载
		if(customTraceJson == null && historyTraceJson == null){
			return;
		}
		
		try {
			// 更新足迹Fragment（有可能是当前跑或历史足迹保存跑）
			if(customTraceJson != null){
				startTime = customTraceJson.getStartTime();
				overallLength = Double.parseDouble(customTraceJson.getOverallLength());
				totalTimeSecond = Integer.parseInt(customTraceJson.getTotalTimeSecond());
				step = customTraceJson.getStep();
				
				// 每50个点统计一次海拔累计值
				double elev = 0;
				// elev sums the altitudes of the current 50-point block and elevCnt keeps the
				// previous block's sum, so their difference over 50 is the change in block
				// average. Points 0-49 are skipped, the comparisons at k 50 and 100 are never
				// added, and a trailing partial block is dropped. Example: block averages 10, 12,
				// 11 and 15 add 2 at k 150, nothing at 200 and 4 at 250, for a total of 6.
				double elevCnt = 0;
				double elevDiff = 0;	// 这一段的海拔值－上一段的海拔值，>0表示海拔上升
				
				int collectionsCount = customTraceJson.getCollections().size();
				for(int i = 0; i < collectionsCount; i++){
					ArrayList<MapTraceCustomBean.Point> tracesList = customTraceJson.getCollections().get(i);
					if(tracesList == null){
						continue;
					}
					
					int tracesListSize = tracesList.size();
					if(tracesListSize > 50){	// 每50个点累计海拔值
						for(int k = 50; k < tracesListSize; k++){
							if(k % 50 == 0){
								elevDiff = (elev-elevCnt)/50.0;
								if(k > 100 && elevDiff>0){
									altitude += elevDiff;	// 爬升高度
								}
								elevCnt = elev;
								elev = 0;
							}
							
							MapTraceCustomBean.Point traceItem = tracesList.get(k);
							// A null point adds nothing but still counts toward its block of 50,
							// which lowers that block's average.
							if(traceItem == null){
								continue;
							}
							
							elev += traceItem.getAltitude();
						}
					}
				}
			}
			// 更新足迹Fragment（有可能是当前正在跑或历史足迹保存跑）
			if(historyTraceJson != null){
				startTime = historyTraceJson.getStartTime();
				overallLength = Double.parseDouble(historyTraceJson.getOverallLength());
				totalTimeSecond = Integer.parseInt(historyTraceJson.getTotalTimeSecond());
				// A null step string counts as zero steps.
				step = null==historyTraceJson.getStep()?0:Integer.parseInt(historyTraceJson.getStep());
                
                // 每50个点统计一次海拔累计值
                double elev = 0;
                double elevCnt = 0;
                double elevDiff = 0;	// 这一段的海拔值－上一段的海拔值，>0表示海拔上升
                
                int tracesSize = historyTraceJson.getTraces().length;
                for(int i = 0; i < tracesSize; i++){
                	String [] traces = historyTraceJson.getTraces()[i].split("\\|");
    				if(traces == null || traces.length == 0) {
						continue;
    				}
    				
    				// Same block comparison as the live branch; only the first point is checked
    				// for a sixth field.
    				if(traces.length > 50 && traces[0].split(",").length > 5){
                        for(int k = 50; k < traces.length; k++){
                        	if(k % 50 == 0){
								elevDiff = (elev-elevCnt)/50.0;
								if(k > 100 && elevDiff>0){
									altitude += elevDiff;	// 爬升高度
								}
								elevCnt = elev;
								elev = 0;
							}
							
                        	String [] traceItem = traces[k].split(",");	// 第5项为海拔
                        	if(traceItem == null || traceItem.length == 0){
                        		continue;
                        	}

                            elev += Double.valueOf(traceItem[5]);
                        }
    				}
                }
			}
		
			// Sent only when every parse succeeded; otherwise the views keep their previous text.
			sendMessage(5017);	// 更新UI
		} catch (Exception e) {	
			showErrorToast("\u663e\u793a\u8bb0\u5f55\u4fe1\u606f\u9875\u51fa\u9519\uff1a" + e.getMessage());
		}
	}

	@Override
	public void sendMessage(int what)
	{
		if (uiHandler != null) {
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
			
			// Set whatever the outcome, so loadData, and with it the altitude sum, runs at most
			// once per instance.
			isDataLoaded = true;
		}
	}

}
