/*
 * Shows the history list as the only page of a ViewPager under a fixed title. initData
 * dereferences pager, which only initView assigns, so initView has to have run before it. The
 * inner adapter serves pages straight from the activity's list field. The memory callbacks free
 * Glide's image cache when the system asks for memory.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.framework.context.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseFragmentActivity {

	@SuppressWarnings("unused")
	private static final String TAG = "ChuangYiPaoBu-"
			+ HistoryActivity.class.getSimpleName();
	private String typeName = "历史记录";// 标题
	private ViewPager pager;
	private FragmentManager manager;
	private MyAdapter adapter;
	private List<Fragment> list;

	public HistoryActivity() {
		super();
		layoutId = R.layout.history_container;
	}

	@Override
	protected void initData() {
		super.initData();

		// Keeps one page on each side of the current one alive; with the single page in list this
		// changes nothing.
		pager.setOffscreenPageLimit(1);
		// The list is filled before setAdapter, because the adapter's getCount and getItem read it
		// as soon as the pager queries them.
		list = new ArrayList<Fragment>();
		Fragment fragment = null;

		fragment = new HistoryFragment();
		list.add(fragment);

		manager = getSupportFragmentManager();
		adapter = new MyAdapter(manager);
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void handleNormalMessage(Message msg) {
		super.handleNormalMessage(msg);
	}

	@Override
	public void handleUIMessage(Message msg) {
		super.handleUIMessage(msg);
	}

	@Override
	protected void initView() {
		super.initView();

		setTopTitle(typeName);
		pager = (ViewPager) findViewById(R.id.history_pager);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Glide.get(this).clearMemory();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		setStatusBarColor3(Color.WHITE);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// When the UI is hidden the whole memory cache is dropped; for every level Glide then also
		// trims by that level.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			Glide.get(this).clearMemory();
		}
		Glide.get(this).trimMemory(level);
	}

	@Override
	protected void onBackClick(View view) {
		super.onBackClick(view);
	}

	/**
	 * Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged makes the pager
	 * treat every page as removed and rebuild it through getItem. Titles are always empty.
	 */
	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

	}
}
