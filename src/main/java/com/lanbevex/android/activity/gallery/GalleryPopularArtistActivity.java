/*
 * Shows a paged ranking of popular artists and a banner ad above it. loadData posts the page
 * number as request 10073, and the reply reaches notifyDataChanged, which reads the total count
 * and the page figures. It then hands the artist array to parseJsonForGalleryArtistList, which
 * appends to galleryPopularArtistList and refills the adapter from it. Screen updates go through
 * sendUIMessage: 5063 shows the total and 5064 ends the refresh. The banner is built in onCreate,
 * and the ad callbacks hide its row when there is no ad or the ad is closed.
 */
package com.lanbevex.android.activity.gallery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.adapter.PopularArtistUserAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListActivity;
import com.lanbevex.android.model.GalleryUserBean;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人气最高原创达人
 * 
 */
public class GalleryPopularArtistActivity extends BaseListActivity<GalleryUserBean.GalleryUserObj> implements
        UnifiedBannerADListener
{
	private static final String TAG = "ChuangYiPaoBu-" + GalleryPopularArtistActivity.class.getSimpleName();

	private LinearLayout ll_bannerContainer;

	private TextView tv_search_total;

	private PopularArtistUserAdapter userAdapter = null;

	/**
	 * Holds every artist loaded so far across pages; the adapter is emptied and refilled from this
	 * list, so the list decides what is shown.
	 */
	private ArrayList<GalleryUserBean.GalleryUserObj> galleryPopularArtistList = new ArrayList<GalleryUserBean.GalleryUserObj>();

	/**
	 * Sets paging fields of the base list screen; page starts at 1, so the first load shows blank
	 * progress and replaces the list.
	 */
	public GalleryPopularArtistActivity()
	{
		layoutId = R.layout.activity_user;
		page = 1;
		offset = 0;
		pageSize = 10;
		totalCount = 0;
	}

	@Override
	protected void initData2()
	{
		loadData();
	}

	@Override
	protected BaseListAdapter<GalleryUserBean.GalleryUserObj> createAdapter()
	{
		userAdapter = new PopularArtistUserAdapter(this);
		return userAdapter;
	}

	/**
	 * With ret 1, the server's errorMsg is toasted if present; otherwise the empty view is added
	 * and the refresh is ended. Other ret values and unparsable bodies only drop the progress.
	 */
	@Override
	public int handleErrorMessage(int requestCode, Object object)
	{
		cancelProgress();
		if (null != object)
		{
			JSONObject jo = (JSONObject) object;
			try
			{
				int ret = jo.optInt("ret");
				if (ret == 1)
				{
					if (jo.has("result") && jo.getJSONObject("result").has("errorMsg"))
					{
						ToastyUtils.toastError( jo.getJSONObject("result").get("errorMsg").toString());
					}
					else
					{
						addNoDataView();
						sendUIMessage(5064);
					}
				}
			}
			catch (JSONException e)
			{
				// 解析失败时忽略
			}
		}
		return 1;
	}

	@Override
	public void handleUIMessage(Message msg)
	{
		switch (msg.what)
		{
			case 5063:
				// offset holds the server's Count here, so a Count of 37 shows "共有 37 位艺术家".
				tv_search_total.setText("共有 " + offset + " 位艺术家");
				break;
			case 5064:
				sendRefreshDone();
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
		setTitleText("人气原创排行榜");
		ll_bannerContainer = (LinearLayout) findViewById(R.id.ll_bannerContainer);
		// loadAd adds the ad view to bannerContainer, so this lookup must have run before loadAd.
		bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
		tv_search_total = (TextView) findViewById(R.id.tv_search_total);
	}

	protected void loadData()
	{
		if (RunnerApplication.isNetworkAvailable(this))
		{
			// Only the first page covers the screen with blank progress.
			if (page <= 1)
				showBlankProgress();
			RequestParams params = UrlUtils.putSaveParam(null);
			params.put("startPage", page);
			params.put("pageNum", "20");

			String url = UrlUtils.formatUrl("trace", "getPopularArtist");
			// The reply comes back to notifyDataChanged or handleErrorMessage under code 10073.
			httpClient.postRequest(10073, url, UrlUtils.encodeRP(params), this);
		}
		else
		{
			cancelProgress();
			sendRefreshDone();
			ToastyUtils.toastWarn("没有网络");
		}
	}

	@Override
	public void notifyDataChanged(int requestCode, JSONObject result)
	{
		cancelProgress();
		try
		{
			// A missing result or data object makes the next read throw, which the catch below
			// prints.
			JSONObject datas = result.optJSONObject("result").optJSONObject("data");
			if (requestCode == 10073)
			{
				// offset is reused to carry the total artist count for the 5063 label.
				offset = datas.optInt("Count");
				if (offset > 0)
				{
					sendUIMessage(5063);
					loadedCount = datas.optInt("CurPage");
					totalCount = datas.optInt("TotalPage");
					parseJsonForGalleryArtistList(datas.optJSONArray("GalleryPopularArtist"));
				}
				else
				{
					if (page > 1)
					{
						// An empty page after the first moves page and loadedCount past the known
						// last page, e.g. TotalPage 3 sets both to 4.
						page = totalCount + 1;
						loadedCount = totalCount + 1;
						sendUIMessage(5064);
						return;
					}
					else
					{
						if (page == 1)
						{
							// An empty first page scrolls to the top and empties the stored list.
							if (galleryPopularArtistList.size() > 0)
							{
								listView.getRefreshableView().smoothScrollToPosition(0);
								galleryPopularArtistList.clear();
							}
							sendUIMessage(5064);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void parseJsonForGalleryArtistList(JSONArray jsonArray)
	{
		if (jsonArray != null && jsonArray.length() > 0)
		{
			// Page 1 replaces the list rather than appending to it.
			if (page == 1)
			{
				if (galleryPopularArtistList.size() > 0)
				{
					listView.getRefreshableView().smoothScrollToPosition(0);
					galleryPopularArtistList.clear();
				}
			}
			// The anonymous TypeToken subclass keeps the generic type, so Gson builds a List of
			// GalleryUserObj.
			Type type = new TypeToken<List<GalleryUserBean.GalleryUserObj>>()
			{
			}.getType();
			List<GalleryUserBean.GalleryUserObj> galleryList = gson.fromJson(jsonArray.toString(), type);
			if (galleryList != null && galleryList.size() > 0)
			{
				int l = galleryList.size();
				for (int i = 0; i < l; i++)
				{
					galleryPopularArtistList.add(galleryList.get(i));
				}
				galleryList.clear();
			}
			// The adapter is rebuilt from the whole stored list, so after two pages of 20 it holds
			// 40 rows.
			userAdapter.clear();
			userAdapter.addAll(galleryPopularArtistList);

			sendUIMessage(5064);
		}
		// The flag is cleared even for an empty array, so a later load can start.
		loading = false;
	}


	/**
	 * banner
	 */
	UnifiedBannerView bannerView;
	ViewGroup bannerContainer;

	private FrameLayout.LayoutParams getUnifiedBannerLayoutParams()
	{
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Width is the screen width less 20 dp; at 1080 px and density 3 that is 1020, and height
		// rounds 1020 / 6.4 = 159.4 to 159.
		int width = (int) (outMetrics.widthPixels - 20 * outMetrics.density);
		//横幅广告按 6.4:1 的宽高比
		int height = Math.round(width / 6.4f);
		return new FrameLayout.LayoutParams(width, height);
	}

	/** 加载横幅广告 */
	private void loadAd()
	{
		// A banner that is already shown is taken out of the container and destroyed before a new
		// one is made.
		if (bannerView != null)
		{
			bannerContainer.removeView(bannerView);
			bannerView.destroy();
		}
		String posId = getPosID();
		bannerView = new UnifiedBannerView(this, posId, this);
		bannerView.setRefresh(30);
		bannerContainer.addView(bannerView, getUnifiedBannerLayoutParams());
		bannerView.loadAD();
	}

	@Override
	public void onADReceive()
	{
	}

	@Override
	public void onNoAD(AdError adError)
	{
		String str = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", adError.getErrorCode(),
				adError.getErrorMsg());
		// Hides the whole banner row when no ad is delivered.
		ll_bannerContainer.setVisibility(View.GONE);
	}

	@Override
	public void onADExposure()
	{
	}

	@Override
	public void onADClicked()
	{
	}

	@Override
	public void onADClosed()
	{
		ll_bannerContainer.setVisibility(View.GONE);
	}

	@Override
	public void onADLeftApplication()
	{
	}


	private String getPosID()
	{
		return "YOUR_BANNER_POS_ID";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadAd();
	}


	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		page = 1;
		userAdapter = null;
		// The list is dropped and the banner destroyed once the screen ends.
		galleryPopularArtistList = null;
		if (bannerView != null)
			bannerView.destroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setStatusBarColor2(Color.WHITE);
	}
}
