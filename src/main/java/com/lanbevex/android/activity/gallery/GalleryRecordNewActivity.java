/*
 * Shows a two-column grid of the newest trace drawings. Pages are fetched by posting startPage as
 * request 10007. Pulling down reloads page 1. Pulling up, or scrolling until two cells remain
 * below, goes through syncGetScrollData, which checks curPage against totalPage, guards with
 * isLoadingData and raises startPage. notifyDataChanged parses each reply into
 * galleryMapTraceList, the list PicAdapter also reads, and sendUIMessage codes update the count
 * label or end the refresh. Tapping a cell opens a screen for that trace, and the top-right button
 * opens the hot gallery.
 */
package com.lanbevex.android.activity.gallery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.common.RunnerBeansActivity;
import com.lanbevex.android.activity.map.SystemTraceHistoryActivity;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.view.library.PullToRefreshBase;
import com.lanbevex.android.framework.view.library.PullToRefreshGridView;
import com.lanbevex.android.model.GalleryMapTraceBean;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最新跑友记录
 * 
 */
public class GalleryRecordNewActivity extends BaseRunnerActivity implements AbsListView.OnScrollListener
{
	private static final String TAG = "ChuangYiPaoBu-" + GalleryRecordNewActivity.class.getSimpleName();
	private InputMethodManager inputManager;

	private Button btn_top_right;
	private TextView tv_recordNew_total;
	private PullToRefreshGridView gridView;

	private PicAdapter picAdapter = null;

	/**
	 * Set when a next-page load starts; cleared after parsing, on a failed request, on a parse
	 * error or when there is no network.
	 */
	private boolean isLoadingData = false;
	/**
	 * The page to request next; curPage and totalPage hold the last reply's figures and stop
	 * paging once curPage reaches totalPage.
	 */
	private int startPage = 1;
	private int totalItems = 0;
	private int curPage = 0;
	private int totalPage = 0;

	public GalleryRecordNewActivity()
	{
		layoutId = R.layout.gallery_record_new;
	}

	private String getTime()
	{
		// Formats the current time as month-day hour:minute for the refresh header's last-updated
		// label.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	//结束刷新，更新时间标签并刷新列表
	private void onLoaded()
	{
		// Every load path ends here, so the pull header stops spinning; the adapter is told to
		// redraw because the list is changed in place.
		gridView.onRefreshComplete();
		String label = getTime();
		gridView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		if (null != picAdapter)
			picAdapter.notifyDataSetChanged();
	}

	/**
	 * Passed to PicAdapter by reference, so adding to or clearing this list changes the grid at
	 * the next notifyDataSetChanged.
	 */
	private List<GalleryMapTraceBean> galleryMapTraceList = new ArrayList<GalleryMapTraceBean>();

	private void parseJsonForGalleryMapTraceList(JSONArray jsonArray, int curPage, int totalPage)
	{
		if (jsonArray != null && jsonArray.length() > 0)
		{
			// Page 1 replaces the grid contents; later pages append.
			if (startPage == 1)
			{
				if (galleryMapTraceList.size() > 0)
				{
					gridView.getRefreshableView().smoothScrollToPosition(0);
					galleryMapTraceList.clear();
				}
			}
			Type type = new TypeToken<List<GalleryMapTraceBean>>()
			{
			}.getType();
			List<GalleryMapTraceBean> galleryList = gson.fromJson(jsonArray.toString(), type);
			if (galleryList != null && galleryList.size() > 0)
			{
				int l = galleryList.size();
				for (int i = 0; i < l; i++)
				{
					galleryMapTraceList.add(galleryList.get(i));
				}
				galleryList.clear();
			}
			sendUIMessage(5064);
		}
		isLoadingData = false;
	}

	/**
	 * Last visible position saved when a touch scroll begins.
	 */
	private int currentIndex = 0;

	private void syncGetScrollData()
	{
		// With curPage 3 of 3 nothing is requested; the toast shows and the header is closed.
		if (curPage >= totalPage)
		{
			ToastyUtils.toastNormalBOTTOM( "没有了～");
			onLoaded();
			return;
		}
		if (!isLoadingData)
		{
			synchronized (this)
			{
				// The flag is checked again inside the lock, so two callers cannot both raise
				// startPage.
				if (!isLoadingData)
				{
					isLoadingData = true;
					// Raised before the request; the error handler and the no-network branch lower
					// it again, so a failed page is asked for once more.
					startPage += 1;
					loadData();
				}
			}
		}
		else
		{
			onLoaded();
		}
	}

	@Override
	public void handleUIMessage(Message msg)
	{
		switch (msg.what)
		{
			case 5063:
				// For a Count of 120 this reads "共查询到 120 个轨迹图形".
				tv_recordNew_total.setText("共查询到 " + totalItems + " 个轨迹图形");
				break;
			case 5064:
				onLoaded();
				break;
			default:
				break;
		}
		super.handleUIMessage(msg);
	}

	@Override
	protected void initView()
	{
		super.initView();
		btn_top_right = (Button) findViewById(R.id.btn_top_right);
		btn_top_right.setText("热门");
		btn_top_right.setVisibility(View.VISIBLE);
		tv_recordNew_total = (TextView) findViewById(R.id.tv_recordNew_total);

		gridView = (PullToRefreshGridView) findViewById(R.id.base_list);
		// BOTH allows pull-down to reload and pull-up to fetch the next page.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setShowIndicator(false);
		gridView.setOnScrollListener(this);
		gridView.setPullToRefreshOverScrollEnabled(false);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setVerticalFadingEdgeEnabled(false);

		setTitleText("最新跑友记录");

		showBlankProgress();
		loadData();

		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				// Resetting to page 1 makes the parser replace the list instead of appending.
				startPage = 1;
				showBlankProgress();
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				syncGetScrollData();
			}
		});

		gridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
				if (curPage < totalPage)
				{
				}
				else
				{
					ToastyUtils.toastNormalBOTTOM( "没有了～");
				}
			}
		});

		picAdapter = new PicAdapter(galleryMapTraceList);
		gridView.setAdapter(picAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes the shared list directly, because the adapter's getItem
				// returns null.
				GalleryMapTraceBean galleryMapTraceBean = galleryMapTraceList.get(position);
				Intent intentA = new Intent();
				boolean netActive2 = RunnerApplication.isNetworkAvailable(GalleryRecordNewActivity.this);
				if (netActive2)
				{
					String collectionID = galleryMapTraceBean.getID();
					// This one ID opens RunnerBeansActivity with no extras; every other ID opens
					// the trace history with its collectionID.
					if (collectionID.equals("A5RL462210394496"))
					{
						intentA.setClass(GalleryRecordNewActivity.this, RunnerBeansActivity.class);
					}
					else
					{
						intentA.setClass(GalleryRecordNewActivity.this, SystemTraceHistoryActivity.class);
						intentA.putExtra("collectionID", collectionID);
					}
					startActivity(intentA);
				}
				else
				{
					ToastyUtils.toastWarn("没有网络");
				}
			}
		});
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		Glide.get(this).clearMemory();
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// When the UI is hidden, Glide's memory cache is cleared fully; trimMemory then runs for
		// every level.
		if (level == TRIM_MEMORY_UI_HIDDEN)
		{
			Glide.get(this).clearMemory();
		}
		Glide.get(this).trimMemory(level);
	}

	/**
	 * Reads the activity's shared list; getItem and getItemId return null and 0, so callers look
	 * items up in the list itself.
	 */
	class PicAdapter extends BaseAdapter
	{
		List<GalleryMapTraceBean> traceList = new ArrayList<GalleryMapTraceBean>();

		public PicAdapter(List<GalleryMapTraceBean> traceList)
		{
			this.traceList = traceList;
		}

		@Override
		public int getCount()
		{
			return traceList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (null == convertView)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pic_item, null);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_ThumbnailGalleryUrl);
				// Two columns share the screen width less 24 px, with a 350:250 ratio; at 1080 px
				// a cell is 528 by 377, since 132000 / 350 rounds down.
				int imageWidth = (RunnerUtils.getSceenWidth() - 24) / 2;
				int imageHeight = imageWidth * 250 / 350;
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
				holder.thumbnail.setLayoutParams(layoutParams);
				holder.overallLength = (TextView) convertView.findViewById(R.id.tv_OverallLength);
				holder.name = (TextView) convertView.findViewById(R.id.tv_Name);
				holder.recordCountLayout = (LinearLayout) convertView.findViewById(R.id.ll_RecordCount);
				holder.recordCount = (TextView) convertView.findViewById(R.id.tv_RecordCount);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			String RecordCount = traceList.get(position).getRecordCount();
			holder.recordCount.setText(RecordCount);

			// A RecordCount that is not a whole number throws NumberFormatException; zero or less
			// hides the row but keeps its space.
			int recordCount = Integer.parseInt(RecordCount);
			if (recordCount > 0)
				holder.recordCountLayout.setVisibility(View.VISIBLE);
			else
				holder.recordCountLayout.setVisibility(View.INVISIBLE);

			traceList.get(position).getLikeCount();

			String length = traceList.get(position).getOverallLength() + " "+ "km ";
			holder.overallLength.setText(length);

			String name = traceList.get(position).getName();
			holder.name.setText(name);
			String thumbnailGalleryUrl = traceList.get(position).getThumbnailGalleryUrl();
			// An empty URL shows the placeholder, so a reused cell drops the earlier thumbnail.
			if (!StringUtils.isEmpty(thumbnailGalleryUrl))
			{
				Glide.with(contentLayout)
						.load(thumbnailGalleryUrl)
						.placeholder(R.drawable.bg350250)
						.into(holder.thumbnail);
			}
			else
			{
				Glide.with(contentLayout).load((String) null).placeholder(R.drawable.bg350250).into(holder.thumbnail);
			}
			return convertView;
		}

		class ViewHolder
		{
			ImageView thumbnail;
			TextView overallLength;
			TextView name;
			LinearLayout recordCountLayout;
			TextView recordCount;
		}
	}

	@Override
	public int handleErrorMessage(int requestCode, Object obj)
	{
		if (requestCode == 10007)
		{
			// A failed page is asked for again on the next pull, and the refresh header stops.
			if (isLoadingData && startPage > 1)
			{
				startPage -= 1;
			}
			isLoadingData = false;
			sendUIMessage(5064);
		}
		return super.handleErrorMessage(requestCode, obj);
	}

	@Override
	public void notifyDataChanged(int requestCode, JSONObject result)
	{
		cancelProgress();
		try
		{
			// A missing result or data object throws here; the catch clears the flag and ends the
			// refresh.
			JSONObject datas = result.optJSONObject("result").optJSONObject("data");
			if (requestCode == 10007)
			{
				totalItems = datas.optInt("Count");
				// The label is updated even when the count is zero.
				sendUIMessage(5063);
				if (totalItems > 0)
				{
					curPage = datas.optInt("CurPage");
					totalPage = datas.optInt("TotalPage");
					parseJsonForGalleryMapTraceList(datas.optJSONArray("GalleryMapTrace"), curPage, totalPage);
				}
				else
				{
					// An empty reply clears the grid only when page 1 was asked for.
					if (startPage == 1)
					{
						if (galleryMapTraceList.size() > 0)
						{
							gridView.getRefreshableView().smoothScrollToPosition(0);
							galleryMapTraceList.clear();
						}

						picAdapter.notifyDataSetChanged();
						sendUIMessage(5064);
					}
				}
			}
		}
		catch (Exception e)
		{
			// 解析失败时忽略
			isLoadingData = false;
			sendUIMessage(5064);
		}
		// The base handler runs after this handling, even when parsing failed.
		super.notifyDataChanged(requestCode, result);
	}

	void loadData()
	{
		if (RunnerApplication.isNetworkAvailable(this))
		{
			RequestParams params = UrlUtils.putSaveParam(null);
			params.put("startPage", startPage);
			params.put("pageNum", "20");

			String url = UrlUtils.formatUrl("trace", "getRecordNewGalleryMapTrace");
			httpClient.postRequest(10007, url, UrlUtils.encodeRP(params), this);
		}
		else
		{
			// Without a network, a page raised by syncGetScrollData is lowered again so the next
			// pull asks for it.
			if (isLoadingData && startPage > 1)
			{
				startPage -= 1;
			}
			isLoadingData = false;
			cancelProgress();
			onLoaded();
			ToastyUtils.toastWarn("没有网络");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData2()
	{
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onTopRightClick(View v)
	{
		super.onTopRightClick(v);
		Intent intent = new Intent(this, GalleryHotActivity.class);
		this.startActivity(intent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setStatusBarColor2(Color.WHITE);
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		synchronized (this)
		{
			switch (scrollState)
			{// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() > currentIndex)
					{
						int itemtotal = view.getCount();
						if (itemtotal > 1)
						{
							int lastItem = view.getLastVisiblePosition();
							int itemEd = itemtotal - 1;
							if (lastItem > -1)
							{
								lastItem += 1;
								if (lastItem >= itemEd)
								{
								}
							}
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// Saved so the idle case can tell whether the list moved further down.
					currentIndex = view.getLastVisiblePosition();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// No new page is asked for while one is loading.
		if (isLoadingData)
		{
			return;
		}
		// 接近底部时加载下一页
		if (totalItemCount > 2)
		{
			// Exact equality fires only when two cells remain below the view, e.g. 12 + 6 with 20
			// cells.
			if ((firstVisibleItem + visibleItemCount) == (totalItemCount - 2))
			{
				syncGetScrollData();
			}
		}
	}
}
