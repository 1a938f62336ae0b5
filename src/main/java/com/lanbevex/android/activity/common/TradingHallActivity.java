/*
 * Shows three tab pages (sale, buy, all) in a NoScrollViewPager, with a sliding underline under
 * the tab labels and the selected label tinted. initView finds the tab views and then calls
 * initFragment, which fills the page list, attaches the adapter, sizes the underline through
 * initWidth and registers a page listener. A tab click only calls setCurrentItem, and the listener
 * then animates the underline from currIndex to the new page and recolours the labels. The message
 * callbacks cancel the progress indicator and pass the message on to the base class.
 */
package com.lanbevex.android.activity.common;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanbevex.android.R;
import com.lanbevex.android.framework.context.activity.BaseFragmentActivity;
import com.lanbevex.android.framework.viewPager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 交易大厅
 * 
 */
public class TradingHallActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = "ChuangYiPaoBu-"
		+ TradingHallActivity.class.getSimpleName();
	// 上面的游标
	// 滑动图片
	private ImageView iv_blue_line;
	// 游标长度
	private int bottomLineWidth;
	private TextView tv_sale, tv_buy, tv_all;
	private LinearLayout ll_tab_sale, ll_tab_buy, ll_tab_all;
	private NoScrollViewPager trading_hall_pager;
	/**
	 * Page the underline currently sits under; it is the start point of the next animation and
	 * begins at 0, matching the first page.
	 */
	private int currIndex = 0;
	/**
	 * Left margin of the underline inside its third of the screen; since bottomLineWidth is
	 * exactly screenW / 3, this is always 0 (e.g. 1080 px gives (360 - 360) / 2 = 0).
	 */
	private int offset = 0;

	private FragmentManager manager;
	private FragmentTradingHallAdapter adapter;

	private TradingHallSaleFragment fragment_sale;
	private TradingHallBuyFragment fragment_buy;
	private TradingHallAllFragment fragment_all;
	/**
	 * Page order: index 0 sale, 1 buy, 2 all. The adapter, onClick and onPageSelected all rely on
	 * this order.
	 */
	private List<Fragment> list;

	public TradingHallActivity() {
		this.layoutId = R.layout.fragment_trading_hall;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Drops the activity's references to the adapter and fragments before the base class tears
		// down.
		if (adapter != null) {
			adapter = null;
		}
		if (fragment_sale != null) {
			fragment_sale = null;
		}
		if (fragment_buy != null) {
			fragment_buy = null;
		}
		if (fragment_all != null) {
			fragment_all = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public class FragmentTradingHallAdapter extends FragmentPagerAdapter {

		public FragmentTradingHallAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Reads list directly, so list must be filled before setAdapter, as initFragment does.
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Makes the pager treat every current page as removed on notifyDataSetChanged, so it
			// asks for each page again.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initView() {
		super.initView();
		setTopTitle("跑豆交易大厅");
		tv_sale = (TextView) contentLayout.findViewById(R.id.tv_sale);
		tv_buy = (TextView) contentLayout.findViewById(R.id.tv_buy);
		tv_all = (TextView) contentLayout.findViewById(R.id.tv_all);
		ll_tab_sale = (LinearLayout) contentLayout.findViewById(R.id.ll_tab_sale);
		ll_tab_buy = (LinearLayout) contentLayout.findViewById(R.id.ll_tab_buy);
		ll_tab_all = (LinearLayout) contentLayout.findViewById(R.id.ll_tab_all);

		ll_tab_sale.setOnClickListener(this);
		ll_tab_buy.setOnClickListener(this);
		ll_tab_all.setOnClickListener(this);

		iv_blue_line = (ImageView) contentLayout.findViewById(R.id.iv_blue_line);

		// Must run after iv_blue_line is found, because initWidth inside initFragment resizes that
		// view.
		initFragment();
	}

	@Override
	public void handleUIMessage(Message msg) {
		// Each UI message ends any progress indicator first.
		cancelProgress();
		int what = msg.what;
		super.handleUIMessage(msg);
	}

	@Override
	public void handleNormalMessage(Message msg) {
		super.handleNormalMessage(msg);
	}

	@Override
	public int handleErrorMessage(int messageId, Object data) {
		cancelProgress();
		return super.handleErrorMessage(messageId, data);
	}

	@Override
	public void notifyDataChanged(int taskId, JSONObject joMessage) {
		cancelProgress();
		joMessage.optJSONObject("result");
		super.notifyDataChanged(taskId, joMessage);
	}

	private void initFragment() {
		fragment_sale = new TradingHallSaleFragment();
		fragment_buy = new TradingHallBuyFragment();
		fragment_all = new TradingHallAllFragment();
		list = new ArrayList<Fragment>();
		list.add(fragment_sale);
		list.add(fragment_buy);
		list.add(fragment_all);

		trading_hall_pager = (NoScrollViewPager) contentLayout.findViewById(R.id.trading_hall_pager);
		// A limit of 3 on each side covers all three pages, so switching tabs keeps every fragment
		// alive.
		trading_hall_pager.setOffscreenPageLimit(3);
		this.manager = getSupportFragmentManager();
		adapter = new FragmentTradingHallAdapter(manager);
		trading_hall_pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The listener is added after setAdapter, so onPageSelected does not fire for page 0 at
		// startup and the first tab's colour is not set here.
		initWidth();
		// 根据UI位置进行切换
		trading_hall_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				resetTextView();
				// Distance between neighbouring tab positions; on a 1080 px screen it is 0 * 2 +
				// 360 = 360, so moving from page 0 to page 2 animates from 0 to 720 px.
				int one = offset * 2 + bottomLineWidth;// 页卡1 -> 页卡2 偏移量
				Animation animation = new TranslateAnimation(one * currIndex,
						one * arg0, 0, 0);
				// Updated only after the animation is built, because the start value needs the old
				// index.
				currIndex = arg0;
				// The view's layout never moves, so the next animation starts from one * currIndex
				// to pick up where this one stopped.
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(100);
				iv_blue_line.startAnimation(animation);
				// All labels were greyed just above, so only the new page's label is tinted; an
				// index outside 0–2 leaves all three grey.
				switch (arg0) {
				case 0:
					tv_sale.setTextColor(getResources().getColor(R.color.theme_blue));
					break;
				case 1:
					tv_buy.setTextColor(getResources().getColor(R.color.theme_blue));
					break;
				case 2:
					tv_all.setTextColor(getResources().getColor(R.color.theme_blue));
					break;
				}
			}
		});

	}
	
	private void initWidth() {

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Each tab gets one third of the width; integer division drops any remainder pixels.
		bottomLineWidth = screenW / 3;
		ViewGroup.LayoutParams lp = iv_blue_line.getLayoutParams();
		lp.width = bottomLineWidth;
		iv_blue_line.setLayoutParams(lp);
		offset = (screenW / 3 - bottomLineWidth) / 2;
		Matrix matrix = new Matrix();
		// Shifts the underline image by offset as its starting position.
		matrix.postTranslate(offset, 0);
		iv_blue_line.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void resetTextView() {
		tv_sale.setTextColor(Color.parseColor("#444444"));
		tv_buy.setTextColor(Color.parseColor("#444444"));
		tv_all.setTextColor(Color.parseColor("#444444"));
	}

	@Override
	public void onClick(View v) {
		// Only changes the page; the highlight and underline change in onPageSelected. Tapping the
		// tab already shown does not trigger that listener.
		switch (v.getId()) {
			case R.id.ll_tab_sale :
				trading_hall_pager.setCurrentItem(0);
				break;
			case R.id.ll_tab_buy :
				trading_hall_pager.setCurrentItem(1);
				break;
			case R.id.ll_tab_all :
				trading_hall_pager.setCurrentItem(2);
				break;
		}
	}
}
