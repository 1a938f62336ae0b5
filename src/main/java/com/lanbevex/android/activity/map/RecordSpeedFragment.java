/*
 * Shows the per-kilometre pace of one recorded run as a list and a bar chart. The data comes from
 * a custom trace or, if none is set, a history trace, whichever public field a caller assigns
 * before the page first becomes visible. On first visibility, setUserVisibleHint calls loadData,
 * which collects the cumulative elapsed time at each whole-kilometre point into arrMileTime and
 * posts message 5018. The handler then runs updateSpeedDataUI, which turns those cumulative times
 * into per-kilometre times, fills the adapter and chart, and posts 5020 to attach the list header
 * and adapter. The views from initViews must already exist when these messages are handled.
 */
package com.lanbevex.android.activity.map;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lanbevex.android.R;
import com.lanbevex.android.adapter.SpeedAdapter;
import com.lanbevex.android.base.BaseTFragment;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.model.MapTraceHistoryBean;
import com.lanbevex.android.model.SpeedBean;
import com.lanbevex.android.utils.RunnerUtils;

import java.util.ArrayList;

/**
 * 记录-配速
 */
public class RecordSpeedFragment extends BaseTFragment {

    private static final String TAG = "RunTrace-" + RecordSpeedFragment.class.getSimpleName();

    /* 自定义轨迹数据 */
    public MapTraceCustomBean customTraceJson;
    /* 历史轨迹数据 */
    public MapTraceHistoryBean historyTraceJson;

    private TextView tv_fast, tv_average,tv_lowest;
    private BarChart chart;
    private XAxis xAxis;
    private YAxis yAxis;
    private LinearLayout speed_head ;
    private LinearLayout ll_record_speed_chart;
    private ListView lv_speed;

    private String startTime;
    /**
     * Total distance parsed from the trace; it is passed with totalTimeSecond to
     * formatSpeedDistance to get the average pace.
     */
    private double overallLength;
    /**
     * Total run time in seconds; it is shown as the cost time of the closing row and used for the
     * average pace.
     */
    private int totalTimeSecond;
    private int isFinished;
    private String finishTime;

    /**
     * Created in initViews and filled once by updateSpeedDataUI before message 5020 hands it to
     * the ListView.
     */
    SpeedAdapter speedAdapter = null;
    /** 数据是否已加载 */
    private boolean isDataLoaded = false;
    /** 每公里用时 */
    private ArrayList<Integer> arrMileTime;
    /** 最后一公里长度 */
    private int lastMileLength = 0;


    /**
     * The base fragment is expected to inflate layoutId. The list is created here so loadData can
     * append to it without a null check.
     */
    public RecordSpeedFragment() {
        layoutId = R.layout.record_speed_lay;

        arrMileTime = new ArrayList<>();
    }

    /** 图表配置 */
    private void initChart() {
        // Borders, the right axis, the description and the legend are all turned off, leaving only
        // the left Y axis and the bottom X axis.
        chart.setDrawBorders(false);
        chart.setBorderWidth(0);
        /* 允许拖动 */
        chart.setDragEnabled(true);
        /* 不允许点击、双击放大 */
        chart.setClickable(false);
        chart.setDoubleTapToZoomEnabled(false);
        /* 允许X轴拖动放大缩小（Y轴不变） */
        chart.setScaleYEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDescription("");
        chart.getLegend().setEnabled(false);

        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        // With one label skipped between each drawn label, only every second kilometre number is
        // shown.
        xAxis.setLabelsToSkip(1);
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        yAxis.setDrawAxisLine(true);
        yAxis.setDrawGridLines(false);
        yAxis.setGridLineWidth(0);
        yAxis.setDrawLabels(true);
        yAxis.setDrawZeroLine(true);
        // The Y axis starts at zero so bar heights compare directly; updateSpeedDataUI later sets
        // the top to the slowest kilometre's time.
        yAxis.setStartAtZero(true);
        yAxis.setLabelCount(4, true);
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Bar values are seconds per kilometre, so each axis label is formatted as a pace over
        // 1000 metres.
        yAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                //公里配速
                return RunnerUtils.formatSpeedDistance(1000,value);
            }
        });
    }

    /** 更新配速数据UI */
    private void updateSpeedDataUI() {
        // Rows for the list adapter: one per whole kilometre, plus a final row for the remaining
        // distance.
        ArrayList<SpeedBean> speedList = new ArrayList<>();
        int mileCount = arrMileTime.size();
        // At least one whole-kilometre point is needed to compute per-kilometre times; otherwise
        // the else branch shows only overall figures.
        if (mileCount >= 1) {
            float fSpeed = 0;
            double lastTime = 0;
            ArrayList<BarEntry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();
            int maxIndex = 0, minIndex = 0;
            // Set very high so the first kilometre's time always replaces it.
            double max = 0, min = 3600 * 100f;

            double lastMileTime=0;
            for (int i = 0; i < mileCount; i++) {
                SpeedBean speedBean = new SpeedBean();
                //公里配速
                fSpeed = 1000f;
                //每公里用时
                lastMileTime = arrMileTime.get(i) - lastTime;
                // A larger time means a slower kilometre, so max and maxIndex track the slowest
                // one and min the fastest. Equal times keep the earlier index.
                if (lastMileTime > max) {
                    max = lastMileTime;
                    maxIndex = i;
                }
                if (lastMileTime < min) {
                    min = lastMileTime;
                    minIndex = i;
                }

                // arrMileTime holds cumulative times. For example, [300, 620, 910] gives kilometre
                // times 300, 320 and 290 once each previous value is subtracted.
                lastTime = arrMileTime.get(i);

                //设置配速编号，配速，用时
                speedBean.setID(Integer.toString(i + 1));
                // The kilometre's pace is its own duration over 1000 metres.
                speedBean.setSpeed(RunnerUtils.formatSpeedDistance(fSpeed,lastMileTime));
                // The cost time column shows the cumulative elapsed time at this kilometre mark,
                // not the kilometre's own duration.
                speedBean.setCostTime(RunnerUtils.formatTime(arrMileTime.get(i)));

                //配速涨跌
                int diffTime;
                // The first kilometre has nothing to compare with, so it shows no change.
                if (i == 0) {
                    diffTime = 0;
                } else if (i== 1) {
                    // The previous kilometre's time is arrMileTime[0]. With the example above: 320
                    // - 300 = +20 seconds.
                    diffTime = (int) (lastMileTime - arrMileTime.get(i-1));
                }else {
                    // The previous kilometre's time is arrMileTime[i-1] - arrMileTime[i-2]. With
                    // the example above: 290 - 620 + 300 = -30, shown with a '-' prefix.
                    diffTime = (int) (lastMileTime - arrMileTime.get(i-1)+arrMileTime.get(i-2));
                }
                if (diffTime > 0) {
                    speedBean.setPlus('+' + RunnerUtils.formatSpeedDistance(fSpeed,Math.abs(diffTime)));
                } else if (diffTime < 0) {
                    speedBean.setPlus('-' + RunnerUtils.formatSpeedDistance(fSpeed,Math.abs(diffTime)));
                } else {
                    speedBean.setPlus("");
                }
                speedBean.setFlag(0);
                speedList.add(speedBean);

                // The bar's X index is the zero-based kilometre number and its height is that
                // kilometre's seconds.
                entries.add(new BarEntry((float) lastMileTime, i));
                labels.add("" + (i + 1));
                colors.add(Color.parseColor("#4c8bf3"));

            }
            // 不足15，补上空的配速
            if (mileCount < 15) {
                // Short runs are padded to 15 bars of zero height, drawn in white, so the chart
                // keeps a fixed width. The labels keep counting up.
                for (int index = mileCount; index < 15; index++) {
                    entries.add(new BarEntry(0, index));
                    labels.add("" + (index + 1));
                    colors.add(Color.parseColor("#ffffffff"));
                }
            }
            // 标记 最快，最慢
            colors.set(minIndex, Color.parseColor("#35d277"));
            // Colouring the slowest bar after the fastest means that with a single kilometre
            // (minIndex == maxIndex) it shows as slowest. The same holds for the flag below, where
            // -1 overwrites 1.
            colors.set(maxIndex, Color.parseColor("#e84c3d"));
            SpeedBean speedMaxBean = speedList.get(maxIndex);
            speedMaxBean.setFlag(-1);
            speedList.set(maxIndex,speedMaxBean);
            SpeedBean speedMinBean = speedList.get(minIndex);
            speedMinBean.setFlag(1);
            speedList.set(minIndex,speedMinBean);
            //添加闭合轨迹
            SpeedBean speedCloseMileBean = new SpeedBean();
            // The closing row covers the distance after the last whole kilometre. It shows the
            // total time and the ID "<n+1" with no pace, and flag -100 marks it for the adapter.
            speedCloseMileBean.setCostTime(RunnerUtils.formatTime(totalTimeSecond));
            speedCloseMileBean.setFlag(-100);
            speedCloseMileBean.setID("<"+Integer.toString(mileCount + 1));
            speedCloseMileBean.setPlus("");
            speedCloseMileBean.setSpeed("-");
            speedList.add(speedCloseMileBean);

            // Message 5020 attaches header and adapter only after the rows are added.
            speedAdapter.addAll(speedList);
            sendMessage(5020);

            // The slowest label uses max and the fastest uses min, both as paces over 1000 metres.
            // The average uses the full distance and total time.
            tv_lowest.setText(String.format("最慢: %s",RunnerUtils.formatSpeedDistance(1000f,max)));
            tv_average.setText(String.format("平均: %s", RunnerUtils.formatSpeedDistance(overallLength, totalTimeSecond)));;
            tv_fast.setText(String.format("最快: %s",RunnerUtils.formatSpeedDistance(1000f,min)));

            BarDataSet barDataSet = new BarDataSet(entries, "");
            barDataSet.setColors(colors);
            barDataSet.setDrawValues(false);
            barDataSet.setHighLightColor(0);
            // Labels and entries line up by index, including the padded bars.
            BarData barData = new BarData(labels, barDataSet);

            barData.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return RunnerUtils.formatSpeedDistance(1000f,entry.getVal());
                }
            });
            // The Y axis top equals the slowest kilometre, so that bar fills the chart height.
            yAxis.setAxisMaxValue((float)max);
            chart.setData(barData);
            // The bars grow upward over 3000 ms. Setting a 15-value minimum stops zooming in to
            // fewer than 15 kilometres.
            chart.animateY(3000);
            // 图表最小显示15个
            chart.setVisibleXRangeMinimum(15f);
        } else {
            // With no whole kilometre, slowest, average and fastest all show the same overall
            // pace.
            tv_lowest.setText(String.format("最慢: %s", RunnerUtils.formatSpeedDistance(overallLength, totalTimeSecond)));;
            tv_average.setText(String.format("平均: %s", RunnerUtils.formatSpeedDistance(overallLength, totalTimeSecond)));;
            tv_fast.setText(String.format("最快: %s", RunnerUtils.formatSpeedDistance(overallLength, totalTimeSecond)));;

            // The chart is hidden and the list gets one row covering the whole run, with the
            // overall pace and total time.
            ll_record_speed_chart.setVisibility(View.GONE);
            SpeedBean speedMaxBean = new SpeedBean();
            speedMaxBean.setCostTime(RunnerUtils.formatTime(totalTimeSecond));
            speedMaxBean.setFlag(-100);
            speedMaxBean.setID("<"+1);
            speedMaxBean.setPlus("");
            speedMaxBean.setSpeed(RunnerUtils.formatSpeedDistance(overallLength, totalTimeSecond));
            speedList.add(speedMaxBean);
            speedAdapter.addAll(speedList);
            sendMessage(5020);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // rootView and activity come from the base fragment, so this must run after its view is
        // inflated.
        tv_lowest = (TextView)rootView.findViewById(R.id.tv_lowest);
        tv_average = (TextView)rootView.findViewById(R.id.tv_average);
        tv_fast = (TextView)rootView.findViewById(R.id.tv_fast);
        ll_record_speed_chart =(LinearLayout)rootView.findViewById(R.id.ll_record_speed_chart);

        lv_speed = (ListView)rootView.findViewById(R.id.lv_speed);
        // The adapter is created here empty; it is given to lv_speed only when message 5020 is
        // handled.
        speedAdapter = new SpeedAdapter(activity);

        // The axis fields are cached from the chart so that initChart and updateSpeedDataUI can
        // configure them.
        chart = (BarChart) rootView.findViewById(R.id.record_speed_chart);
        xAxis = chart.getXAxis();
        yAxis = chart.getAxisLeft();
        initChart();
    }

    /** 加载数据 */
    protected void loadData() {
        // With no trace set, nothing is loaded and no message is posted, so the list and chart
        // stay empty.
        if (customTraceJson == null && historyTraceJson == null)
            return;
        try {
            int i = 0, j = 0;
            //自定义轨迹/历史轨迹 通用数据解析
            if (customTraceJson != null) {
                // The custom trace is checked first; the history trace is used only when the
                // custom one is null.
                startTime = customTraceJson.getStartTime();
                // Non-numeric distance or time strings throw here and end up in the catch below.
                overallLength = Double.parseDouble(customTraceJson.getOverallLength());
                totalTimeSecond = Integer.parseInt(customTraceJson.getTotalTimeSecond());
                ArrayList<MapTraceCustomBean.Point> mapTraceCustomBeans;
                for (i = 0, j = customTraceJson.getCollections().size(); i < j; i++) {
                    mapTraceCustomBeans = customTraceJson.getCollections().get(i);
                    int pointCount = mapTraceCustomBeans.size();
                    // Segments with one point or fewer are skipped. Null points inside a segment
                    // are also skipped.
                    if (pointCount > 1) {
                        for (int k = 0; k < pointCount; k++) {
                            MapTraceCustomBean.Point single = mapTraceCustomBeans.get(k);
                            if (single == null)
                                continue;
                            //整公里点
                            if (single.getMileCount() > 0) {
                                //配速就是每公里用时，所以这里直接取sec就行
                                arrMileTime.add(single.getCurTime());
                                lastMileLength = (int) single.getDistance();
                            }
                        }
                    }
                }
            } else if (historyTraceJson != null) {
                startTime = historyTraceJson.getStartTime();
                overallLength = Double.parseDouble(historyTraceJson.getOverallLength());
                totalTimeSecond = Integer.parseInt(historyTraceJson.getTotalTimeSecond());
                for (i = 0, j = historyTraceJson.getTraces().length; i < j; i++) {
                    // Each history trace is a '|'-separated list of points, and each point a
                    // ','-separated list of fields.
                    String[] linePoints = historyTraceJson.getTraces()[i].split("\\|");
                    int pointCount = linePoints.length;
                    if (pointCount > 1) {
                        for (int k = 0; k < pointCount; k++) {
                            // Fields used: [0] cumulative seconds, [1] distance, [4] a kilometre
                            // count greater than zero marking a whole-kilometre point. A point
                            // with fewer than five fields throws and is caught below.
                            String[] points = linePoints[k].split(",");
                            if (points == null || points.length == 0)
                                continue;
                            //整公里点
                            if (Integer.parseInt(points[4]) > 0) {
                                // Points are appended in trace order, so arrMileTime must come out
                                // ascending for the differences in updateSpeedDataUI to give
                                // kilometre times.
                                arrMileTime.add(Integer.parseInt(points[0]));
                                lastMileLength = Integer.parseInt(points[1]);
                            }
                        }
                    }
                }
            }
            // The UI update is posted through the handler rather than called directly.
            sendMessage(5018);
        } catch (Exception e) {
            // Any parse or index error stops loading and shows a toast. Message 5018 is never
            // sent, so the page stays empty.
            showErrorToast("显示记录speed页出错：" + e.getMessage());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The header view is inflated once here and added to the list when message 5020 is
        // handled.
        speed_head =(LinearLayout) LayoutInflater.from(activity).inflate(R.layout.speed_head, null);;
        super.onCreate(savedInstanceState);
    }
    /**
     * Handler: 处理界面更新消息
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 5018 is posted by loadData and 5020 by updateSpeedDataUI, so the list is set up only
            // after its rows exist.
            switch (msg.what) {
                case 5018:
                    updateSpeedDataUI();
                    break;
                case 5020:
                    // The header is added before setAdapter, which older ListView versions
                    // require.
                    lv_speed.addHeaderView(speed_head);
                    lv_speed.setAdapter(speedAdapter);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void sendMessage(int setResult) {
        if (handler != null) {
            // Message.obtain reuses a pooled message aimed at this handler, carrying only the code
            // in what.
            Message result = Message.obtain(handler, setResult);
            handler.sendMessage(result);
        }
    }

    /**
     * 页面首次可见时加载数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isDataLoaded makes the load run only on the first visible call. The flag is set even
        // when loadData returns early or fails, so there is no retry.
        if (isVisibleToUser && !isDataLoaded) {
            loadData();
            isDataLoaded = true;
        }
    }


}
