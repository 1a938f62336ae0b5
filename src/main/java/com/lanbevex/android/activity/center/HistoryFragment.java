/*
 * Loads the user's history records from the server page by page and shows them in a list.
 * getHistories3 posts service code 10015 with page and pageSize. notifyDataChanged parses the
 * reply into a HistoryBean, keeps its details in status and sends UI message 5077. handleUIMessage
 * then adds those rows and, if the page held too few collection entries, calls loadNextPage.
 * handleErrorMessage shows the no-data view or the server message. The fields page, status and
 * historyAdapter are shared by these steps.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.adapter.HistoryAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListFragment;
import com.lanbevex.android.model.HistoryBean;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class HistoryFragment extends BaseListFragment<HistoryBean.HistoryObj> {

	@SuppressWarnings("unused")
	private static final String TAG = "ChuangYiPaoBu-"
			+ HistoryFragment.class.getSimpleName();

	private HistoryAdapter historyAdapter = null;
	private boolean hasShowSyncRecordAlert = false;
	private HistoryBean result;
	private ArrayList<HistoryBean.HistoryObj> status;

	public HistoryFragment() {
		super();
		// pageSize is sent as pageNum with each request, and page as startPage.
		pageSize = 2;
		page = 1;
		layoutId = R.layout.history;
	}

	@Override
	protected void initViews() {
		super.initViews();

	}

	@Override
	protected void initData() {

		// Only the first request is fired here; rows arrive later through notifyDataChanged.
		getHistories3();
	}

	@Override
	protected BaseListAdapter<HistoryBean.HistoryObj> createAdapter() {
		historyAdapter = new HistoryAdapter(getActivity());
		return historyAdapter;
	}

	@Override
	public int handleErrorMessage(int serviceCode, Object responseData) {
		hideProgress();

		if (responseData != null) {
			JSONObject jsonObj = (JSONObject) responseData;
			// The server message is shown only when no "ret" key is present; a "ret" other than 1
			// just hides the progress.
			if (jsonObj.has("ret")) {

				int retCount = jsonObj.optInt("ret");
				if (retCount == 1) {
					addNoDataView();
					onLoadCompleted();
				}

			} else if (jsonObj.has("msg")) {
				String errorMsg = jsonObj.optString("msg");
				showAlert(errorMsg);
				onLoadCompleted();
			}
		}
		return 1;
	}

	@Override
	public int handleSuccessMessage(int serviceCode, Object responseData) {
		return 1;
	}

	@Override
	public void handleNormalMessage(Message msg) {
		super.handleNormalMessage(msg);
	}

	@Override
	public void handleUIMessage(Message msg) {
		switch (msg.what) {
		case 5040:
			hideProgress();
			addNoDataView();
			onLoadCompleted();
			break;

		case 5077:
			// Rows are added from status, which notifyDataChanged sets just before sending 5077.
			if (page == 1) { // the first page of a load or of a pull-to-refresh replaces the rows
				historyAdapter.clear();
			}
			historyAdapter.addAll(status);
			historyAdapter.notifyDataSetChanged();

			// 本页记录条数不足时继续加载下一页
			int numCnt = 0;
			for (HistoryBean.HistoryObj item : status) {
				numCnt += item.getCollections().size();
			}
			if (numCnt < 10) {
				loadNextPage();
			} else {
				onLoadCompleted();
			}

			break;

		}
		// The base handler runs for every message, after the cases above.
		super.handleUIMessage(msg);
	}

	@Override
	protected void initBeforeList() {
		super.initBeforeList();
	}

	@Override
	protected void configureListView() {
		super.configureListView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setStatusBarColor4(Color.WHITE);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Resets paging to the first page and drops the adapter and the parsed data.
		page = 1;
		result = null;
		historyAdapter = null;
		status = null;
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Glide.get(activity).clearMemory();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void notifyDataChanged(int serviceCode, JSONObject returnObj) {
		switch (serviceCode) {
		case 10015:// 获取历史记录
			hideProgress();
			JSONObject jsonObject2 = returnObj.optJSONObject("result");
			result = gson.fromJson(jsonObject2.optString("data"),
					HistoryBean.class);
			// A missing result or details list ends the load without adding rows. An empty details
			// list sends no 5077 and does not call onLoadCompleted.
			if (result == null || result.getDetails() == null) {
				onLoadCompleted();
				return;
			}
			if (result.getDetails().size() > 0) {
				// The server sends curPage and totalPage as strings; parseInt throws
				// NumberFormatException if they are not numeric.
				loadedCount = Integer.parseInt(result.getCurPage());
				totalCount = Integer.parseInt(result.getTotalPage());
				status = result.getDetails();
				sendUIMessage(5077);
			}
			break;
		}
		// The base class is notified for every service code, after the case above.
		super.notifyDataChanged(serviceCode, returnObj);
	}

	/**
	 * 获取历史记录
	 */
	private void getHistories3() {
		// Without a network only a warning toast appears; no progress is shown and no request is
		// sent.
		if (RunnerApplication.isNetworkAvailable(activity)) {
			showDefaultProgress();
			RequestParams rp = null;
			// rp starts as null, and the paging fields go into the object that putSaveParam
			// returns.
			rp = UrlUtils.putSaveParam(rp);
			rp.put("startPage", page);
			rp.put("pageNum", pageSize);
			httpClient.postRequest(10015,
					UrlUtils.formatUrl("user", "getHistories3"),
					UrlUtils.encodeRP(rp), this);
		} else {
			ToastyUtils.toastWarn("没有网络");
		}

	}
}
