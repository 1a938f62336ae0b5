/*
 * Shows the detail page of one trace line. It posts a getTraceLineInfo request for the collection
 * id taken from the host activity's intent, parses the reply into a TraceLineInfoBean and fills
 * the layout from it. Replies arrive in handleSuccessMessage keyed by the request code passed to
 * postRequest: 10004 for the line data, and 10011, 10012 and 10013 for the three like actions,
 * whose replies overwrite the matching like counter. The best-record and best-comment blocks are
 * inflated from ViewStubs only when the bean carries a display name, and their click handlers use
 * views and ids set while the page is filled. Taps on the record row and on the line image open
 * RecordMainActivity and SystemTraceActivity.
 */
package com.lanbevex.android.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.RecordMainActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.base.BaseTFragment;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.model.TestBean;
import com.lanbevex.android.model.TraceLineInfoBean;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.ImageDownloadUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineDetailFragment extends BaseTFragment {

	/**
	 * Read in loadArguments and sent with the info request and with every like request.
	 */
	private String collectionID;
    /**
     * Line info parsed from the most recent 10004 reply.
     */
    private TraceLineInfoBean fromJson;
	/**
	 * The best record's collectionTraceID. It is passed to RecordMainActivity under the
	 * collectionID key in place of the line's own id.
	 */
	private String collectionTraceID; //标记id
	/**
	 * The best record's customTraceID, passed to RecordMainActivity as historyMonthID.
	 */
	private String historyMonthID;

	public LineDetailFragment() {
		// Only sets the inherited layoutId to line_detail.
		layoutId = R.layout.line_detail;
	}

	private void parseJsonForList(JSONArray con) {
		new TypeToken<List<TestBean>>() {
		}.getType();
	}

	@Override
	protected void loadArguments() {
		super.loadArguments();
		// Takes the id from the host activity's intent, not from fragment arguments, so that
		// intent must carry extras.
		collectionID = getActivity().getIntent().getExtras()
				.getString("collectionID");


	}

	void showTraceLineInfo(TraceLineInfoBean LineInfoBean) {
		// A null bean leaves every view as the layout defines it and attaches no click handlers.
		if (LineInfoBean == null) {
			return;
		}
		// Both ids are captured before any view work because the record-row click handler reads
		// these fields later. getBestRecord() must be non-null here.
		collectionTraceID=LineInfoBean.getBestRecord().getCollectionTraceID();
		historyMonthID=LineInfoBean.getBestRecord().getCustomTraceID();

		//===================点赞本条线路===================================================
		LinearLayout ll_praiseBestRecord = (LinearLayout) rootView.findViewById(R.id.linear_likeTraceLine);
		ll_praiseBestRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// When login(0) returns true the tap ends here, with no progress shown and no
				// request sent.
				if (RunnerApplication.getContext().login(0)) {
					return;
				}
				showDefaultProgress();
				// Request code 10012 routes the reply to the case in handleSuccessMessage that
				// rewrites tv_LikeCount.
				RequestParams params = UrlUtils.putSaveParam(null);
				params.put("collectionID", collectionID);
				httpClient.postRequest(10012, UrlUtils.formatUrl("user","likeTraceLine"), UrlUtils.encodeRP(params), LineDetailFragment.this);

			}
		});



		//使用人数
		((TextView)rootView
				.findViewById(R.id.tv_UseCount)).setText(Html.fromHtml(LineInfoBean.getUseCount()+""));
		//本条线路点赞数
		((TextView)rootView
				.findViewById(R.id.tv_LikeCount)).setText(Html.fromHtml(LineInfoBean.getLikeCount()+""));
		//总距离
		((TextView)rootView
				.findViewById(R.id.tv_OverallLength)).setText(LineInfoBean
				.getTraceLineInfo().getOverallLength() + "km");
		//线路来源
		((TextView)rootView
				.findViewById(R.id.tv_sourceFrom)).setText("来源："+LineInfoBean.getTraceLineInfo().getSourceFrom());
		//全程时间
		String totalTimeStr = LineInfoBean.getTraceLineInfo().getEstimateTime();
		// The estimated time is set only when it is present; the neighbouring count fields are set
		// unconditionally.
		if (totalTimeStr != null) ((TextView)rootView
				.findViewById(R.id.tv_EstimateTime)).setText(Html.fromHtml(totalTimeStr));
		//浏览量
		((TextView)rootView
				.findViewById(R.id.tv_line_detail_browse_count)).setText(Html.fromHtml(LineInfoBean.getBrowseCount()));
		//发布时间.
     	try {
			// Reformats the creation time as yyyy-MM-dd. If the conversion throws, the raw server
			// string is shown instead. totalTimeStr is reused here only as a scratch variable.
			totalTimeStr= DateUtils.converStringToString(LineInfoBean.getTraceLineInfo().getCreateTime(),"yyyy-MM-dd");
		}catch (Exception e){
			totalTimeStr=LineInfoBean.getTraceLineInfo().getCreateTime();
		}

		((TextView)rootView.findViewById(R.id.tv_line_detail_publish_time)).setText(totalTimeStr);
		//线路简介
		((TextView)rootView.findViewById(R.id.tv_LineInfoSummary)).setText(LineInfoBean
				.getTraceLineInfo().getLineInfoSummary());
		//线路详情
		((TextView)rootView.findViewById(R.id.tv_LineInfoDetails)).setText(Html.fromHtml(LineInfoBean
				.getTraceLineInfo().getLineInfoDetails()));
		//交通信息
		String trafficInfoSummary = LineInfoBean.getTraceLineInfo().getTrafficInfoSummary();
		String trafficInfoDetails = LineInfoBean.getTraceLineInfo().getTrafficInfoDetails();


		// Both traffic strings must be non-null because equals is called on them. When both are
		// empty the placeholder text appears. Otherwise the placeholder is hidden and each
		// non-empty part is made visible, so a line with only a summary shows just the summary
		// view.
		if(trafficInfoSummary.equals("") && trafficInfoDetails.equals("")){
			 ((TextView)rootView
					.findViewById(R.id.tv_tracffic_NoSour)).setText("暂无交通信息");
		}else{
			((TextView)rootView
					.findViewById(R.id.tv_tracffic_NoSour)).setVisibility(View.GONE);

			if(!trafficInfoSummary.equals("")){
			((TextView)rootView
					.findViewById(R.id.tv_TrafficInfoSummary)).setVisibility(View.VISIBLE);
				((TextView)rootView
					.findViewById(R.id.tv_TrafficInfoSummary)).setText(trafficInfoSummary);
			}

			if(!trafficInfoDetails.equals("")){
				((TextView)rootView
						.findViewById(R.id.tv_TrafficInfoDetails)).setVisibility(View.VISIBLE);
				((TextView)rootView
						.findViewById(R.id.tv_TrafficInfoDetails)).setText(Html.fromHtml(trafficInfoDetails));
			}
		}

		

		
		//========================最佳记录==================================================
		if(!StringUtils.isEmpty(LineInfoBean.getBestRecord().getDisplayName())) {

			((ViewStub) rootView.findViewById(R.id.record_stub)).inflate();
			
			//人名
			((TextView)rootView
					.findViewById(R.id.tv_recordDisplayName)).setText(LineInfoBean
					.getBestRecord().getDisplayName());
			//最佳开始时间
			((TextView)rootView
					.findViewById(R.id.tv_StartTime)).setText(LineInfoBean
					.getBestRecord().getStartTime());
			//开始---结束时间
			((TextView)rootView
					.findViewById(R.id.tv_StartTime_endTime)).setText(LineInfoBean
					.getBestRecord().getStartTime() + "~" + LineInfoBean
					.getBestRecord().getFinishTime());
			//本条记录总长度
			((TextView)rootView
					.findViewById(R.id.tv_recordOverallLength)).setText(LineInfoBean
					.getBestRecord().getOverallLength() + "km");
			//总用时
			((TextView)rootView
					.findViewById(R.id.tv_TotalTime)).setText(LineInfoBean
					.getBestRecord().getTotalTime());
			//记录点赞数
			((TextView)rootView
					.findViewById(R.id.tv_recordLikeCount)).setText(LineInfoBean
					.getBestRecord().getLikeCount());
			//头像
			ImageDownloadUtils.getInstance().downloadHead((ImageView)rootView.findViewById(R.id.iv_head_record), LineInfoBean
					.getBestRecord().getPhotoUrl(), 0);


			((TextView)rootView.findViewById(R.id.tv_Record_NoSour)).setVisibility(View.GONE);

			//===================点赞最佳记录===================================================
			View ll_praiseRecord = rootView.findViewById(R.id.linear_record);
			// The record views, including linear_record, exist only because record_stub was
			// inflated just above. That happens only when the best record's display name is
			// non-empty; otherwise the record placeholder text is shown instead.
			ll_praiseRecord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					if (RunnerApplication.getContext().login(0)) {
						return;
					}

					showDefaultProgress();
					RequestParams params = UrlUtils.putSaveParam(null);
					params.put("collectionID", collectionID);
					// Code 10011 makes the reply overwrite tv_recordLikeCount. Like the other two
					// like requests, it sends only the line's collectionID.
					httpClient.postRequest(10011, UrlUtils.formatUrl("user","likeRecord"), UrlUtils.encodeRP(params), LineDetailFragment.this);

				}
			});
			//===========进入历史轨迹（最佳轨迹）===============
            rootView.findViewById(R.id.ll_record_item).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
		            // Opens the best record in history mode. The extras carry the two ids captured
		            // at the start of showTraceLineInfo plus the record owner's userID, which is
		            // read from the bean at click time.
		            Intent intent=new Intent(activity,RecordMainActivity.class);
					intent.putExtra("mapStatus","IsHistory");
					intent.putExtra("isDetailRecord",true);
					intent.putExtra("historyMonthID",historyMonthID);
					intent.putExtra("collectionID",collectionTraceID);
					intent.putExtra("userID",LineInfoBean.getBestRecord().getUserID());
					startActivity(intent);
	            }
            });
		}else {
			((TextView)rootView.findViewById(R.id.tv_Record_NoSour)).setText("暂无记录信息");
		}
		


		//===================评论=====================================
		if(!StringUtils.isEmpty(LineInfoBean.getBestComment().getDisplayName())) {

            ((ViewStub)rootView.findViewById(R.id.comment_stub)).inflate();

			((TextView)rootView
					.findViewById(R.id.tv_DisplayName)).setText(LineInfoBean
					.getBestComment().getDisplayName());
			((TextView)rootView
					.findViewById(R.id.tv_PublishTime)).setText(LineInfoBean
					.getBestComment().getPublishTime());
			((TextView)rootView
					.findViewById(R.id.tv_content)).setText(LineInfoBean
					.getBestComment().getContent());
			((TextView)rootView
					.findViewById(R.id.tv_likeCount)).setText(LineInfoBean
					.getBestComment().getLikeCount() +"");

			// Reached only after comment_stub has been inflated, so iv_head and the other comment
			// views can be found.
			ImageDownloadUtils.getInstance().downloadHead(
					(ImageView)rootView
							.findViewById(R.id.iv_head), LineInfoBean
							.getBestComment().getPhotoUrl(), 0);

			((TextView)rootView.findViewById(R.id.tv_comment_NoSour)).setVisibility(View.GONE);

			//===================点赞最佳评论===================================================
			View ll_praiseComment = rootView.findViewById(R.id.linear_comment);
			ll_praiseComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					if (RunnerApplication.getContext().login(0)) {
						return;
					}

					showDefaultProgress();
					RequestParams params = UrlUtils.putSaveParam(null);
					params.put("collectionID", collectionID);
					// Code 10013 routes the reply to tv_likeCount inside the inflated comment
					// block.
					httpClient.postRequest(10013, UrlUtils.formatUrl("user","likeComment"), UrlUtils.encodeRP(params), LineDetailFragment.this);

				}
			});
		}else{
			((TextView)rootView.findViewById(R.id.tv_comment_NoSour)).setText("暂无评论信息");
		}
		


		//========================周边补给信息======================================
		String supplyInfoSummary = LineInfoBean.getTraceLineInfo().getSupplyInfoSummary();
		String supplyInfoWater = LineInfoBean.getTraceLineInfo().getSupplyInfoWater();
		String supplyInfoWC = LineInfoBean.getTraceLineInfo().getSupplyInfoWC();

		// Applies the same rule as the traffic info, across three strings that must be non-null.
		// When all are empty the placeholder shows. Otherwise each non-empty string turns on its
		// own view, with water and WC revealed through their enclosing layouts.
		if(supplyInfoSummary.equals("") && supplyInfoWater.equals("") && supplyInfoWC.equals("")){
			((TextView)rootView
					.findViewById(R.id.tv_supply_NoSour)).setText("暂无周边补给信息");
		}else{
			((TextView)rootView
					.findViewById(R.id.tv_supply_NoSour)).setVisibility(View.GONE);

			if(!supplyInfoSummary.equals("")){
				((TextView)rootView
						.findViewById(R.id.tv_SupplyInfoSummary)).setVisibility(View.VISIBLE);
				((TextView)rootView
						.findViewById(R.id.tv_SupplyInfoSummary)).setText(supplyInfoSummary);
			}

			if(!supplyInfoWater.equals("")){

				((LinearLayout)rootView
						.findViewById(R.id.lay_supply_water)).setVisibility(View.VISIBLE);

				((TextView)rootView
						.findViewById(R.id.tv_SupplyInfoWater)).setText(supplyInfoWater);
			}
			if(!supplyInfoWC.equals("")) {
				((LinearLayout)rootView
						.findViewById(R.id.lay_supply_wc)).setVisibility(View.VISIBLE);

				((TextView)rootView
						.findViewById(R.id.tv_SupplyInfoWC)).setText(supplyInfoWC);
			}
		}

		//========================图片======================================
		ImageView iv = (ImageView) rootView
				.findViewById(R.id.iv_line_detail_pic);
		// Loads the line's detail thumbnail. The same ImageView then acts as the button that opens
		// the map trace.
		ImageDownloadUtils.getInstance().downloadLineDetailImage(iv, LineInfoBean
						.getTraceLineInfo().getThumbnailDetailUrl());

		//==========地图轨迹===================================
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the map trace with the line's collectionID, not with the best record's
				// collectionTraceID.
				Intent systemTraceIntent = new Intent(activity,
						SystemTraceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("collectionID", collectionID);
				systemTraceIntent.putExtras(bundle);
				startActivity(systemTraceIntent);
				return;
			}
		});



	}

	@Override
	protected void requestData() {
		super.requestData();
		// timeStamp is sent as the constant "0". The reply comes back to handleSuccessMessage
		// under code 10004.
		RequestParams paramsTraceInfo = UrlUtils.putSaveParam(null);
		paramsTraceInfo.put("collectionID", collectionID);
		paramsTraceInfo.put("timeStamp", "0");
		httpClient.postRequest(10004, UrlUtils.formatUrl("trace","getTraceLineInfo"), UrlUtils.encodeRP(paramsTraceInfo), this);
	}
	
	@Override
	public int handleSuccessMessage(int method, Object content) {
		try {
			switch (method) {
				case 10004: {
					// The line data sits as a string under result.data and is parsed by Gson.
					// optString yields an empty string when data is missing.
					JSONObject myJsonObject = new JSONObject(content.toString());
					JSONObject data = myJsonObject.optJSONObject("result");
					fromJson = this.gson.fromJson(data.optString("data")
							.toString(), TraceLineInfoBean.class);
					showTraceLineInfo(fromJson);
					break;

				}
				case 10012: { //点赞本条路线
					JSONObject myJsonObject = new JSONObject(content.toString());
					JSONObject data = myJsonObject.optJSONObject("result");
					((TextView)rootView
							.findViewById(R.id.tv_LikeCount)).setText(data.optInt("data") +"");
					break;

				}
				case 10011: { //点赞本条最佳记录
					JSONObject myJsonObject = new JSONObject(content.toString());
					JSONObject data = myJsonObject.optJSONObject("result");
					((TextView)rootView
							.findViewById(R.id.tv_recordLikeCount)).setText(data.optInt("data") +"");
					break;
				}
				case 10013: { //点赞本条最佳评论
					JSONObject myJsonObject = new JSONObject(content.toString());
					JSONObject data = myJsonObject.optJSONObject("result");
					((TextView)rootView
							.findViewById(R.id.tv_likeCount)).setText(data.optInt("data") +"");
					break;

				}
			}

		} catch (JSONException e) {
			// A malformed reply is only logged. The base handler below still runs for every code.
			e.printStackTrace();
		}
		return super.handleSuccessMessage(method, content);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}



	@Override
	public void onDestroy() {

		super.onDestroy();
	}


}
