/*
 * Hosts a three-page ViewPager (record, comment and nearby fragments) under a row of three tab
 * headers and a sliding underline image. Tapping a header only moves the pager. The pager's
 * page-selected callback is the one place that recolors the headers and animates the underline, so
 * swipes and taps go through the same path. That callback reads two pieces of state: the underline
 * geometry computed in initWidth and the last selected index kept in currIndex. The collection id
 * and name come from the launching intent's extras, and a browse-trace button forwards the id and
 * an image extra to PlaygroundRunActivity.
 */
package com.lanbevex.android.activity.detail;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.PlaygroundRunActivity;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class DetailMainPlaygroundActivity extends FragmentActivity implements
        View.OnClickListener{
	/** 当前页卡编号 */
	private int currIndex = 0;
	/**
	 * Set in initWidth to one third of the screen width, so each tab header gets an equal slot; a
	 * 1080-pixel-wide screen gives 360.
	 */
	private int bottomLineWidth;// 底部条图片的宽度
	/**
	 * Margin that centers the underline within its third, computed as (screenW/3 -
	 * bottomLineWidth)/2. While the line is a full third wide this is 0.
	 */
	private int offset = 0;// 偏移量
	/**
	 * Replaced in onCreate by the intent's collectionID extra and forwarded unchanged to
	 * PlaygroundRunActivity.
	 */
	private String collectionID = "0";

	private LinearLayout id_tab_playground_record_ll;
	private LinearLayout id_tab_playground_comment_ll;
	private LinearLayout id_tab_playground_around_ll;
	private TextView id_playground_record_tv;
	private TextView id_playground_comment_tv;
	private TextView id_playground_around_tv;
	private TextView tv_playground_name;
	private ViewPager pager;
	/**
	 * Holds the pages in a fixed order: 0 record, 1 comment, 2 nearby. The tab ids in onClick and
	 * the position cases in onPageSelected depend on this order.
	 */
	private List<Fragment> list;
	private MyAdapter adapter_playground;
	private FragmentManager manager;
	private ImageView mTabLineIv;// 动画图片



	/**
	 * 初始化头标宽度
	 */
	private void initWidth() {
		// Must run after mTabLineIv has been found, because it resizes that view and shifts its
		// drawing with a matrix.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		bottomLineWidth = screenW / 3;

		ViewGroup.LayoutParams para = mTabLineIv.getLayoutParams();
		para.width = bottomLineWidth;
		mTabLineIv.setLayoutParams(para);

		offset = (screenW / 3 - bottomLineWidth) / 2;
		Matrix matrix = new Matrix();
		// The matrix only shifts the drawn image inside the view. The slide between tabs is done
		// separately by the TranslateAnimation in onPageSelected.
		matrix.postTranslate(offset, 0);
		mTabLineIv.setImageMatrix(matrix);
	}

	/**
	 * Serves pages straight from the activity's list field, so its count and its items follow
	 * whatever that list holds.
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

			// Returning POSITION_NONE makes the pager treat every existing page as gone on
			// notifyDataSetChanged, so it asks for all pages again instead of keeping cached
			// positions.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return "";
		}
	}

	/**
	 * 重置颜色
	 */
	private void resetTextView() {
		// Turns all three headers black. onPageSelected calls this first and then makes only the
		// selected header blue, so exactly one header stays highlighted.
		id_playground_record_tv.setTextColor(Color.BLACK);
		id_playground_comment_tv.setTextColor(Color.BLACK);
		id_playground_around_tv.setTextColor(Color.BLACK);

	}

	/**
	 * 点击标签切换页面
	 */
	@Override
	public void onClick(View v) {
		// Only changes the pager's current item. Header colors and the underline are updated by
		// the page change listener registered in onCreate.
		switch (v.getId()) {
		case R.id.id_tab_playground_record_ll:// 记录
			pager.setCurrentItem(0);
			break;
		case R.id.id_tab_playground_comment_ll:// 评论
			pager.setCurrentItem(1);
			break;
		case R.id.id_tab_playground_around_ll:// 周边
			pager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status bar tinting applies only from KitKat on, where the status bar is made translucent
		// and tinted theme_blue.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			RunnerUtils.setTranslucentStatus(getWindow(), true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.theme_blue);
		}
		setContentView(R.layout.detailmain_playground_lay);
		// The launching intent must carry extras, because getExtras() is dereferenced directly
		// here and again for the name and the image.
		collectionID = getIntent().getExtras().getString("collectionID");

		((TextView)findViewById(R.id.txt_top_title)).setText("线路信息");
		tv_playground_name=(TextView)findViewById(R.id.tv_playground_name);
		tv_playground_name.setText(getIntent().getExtras().getString("collection_name"));
		
		// 获取控件实例
		id_tab_playground_record_ll = (LinearLayout) findViewById(R.id.id_tab_playground_record_ll);
		id_tab_playground_comment_ll = (LinearLayout) findViewById(R.id.id_tab_playground_comment_ll);
		id_tab_playground_around_ll = (LinearLayout) findViewById(R.id.id_tab_playground_around_ll);
		id_playground_record_tv = (TextView) findViewById(R.id.id_playground_record_tv);
		// Page 0 is shown first, so its header starts blue without waiting for a page-selected
		// callback.
		id_playground_record_tv.setTextColor(getResources().getColor(R.color.theme_blue));
		id_playground_comment_tv = (TextView) findViewById(R.id.id_playground_comment_tv);
		id_playground_around_tv = (TextView) findViewById(R.id.id_playground_around_tv);

		// 点击事件
		id_tab_playground_record_ll.setOnClickListener(this);
		id_tab_playground_comment_ll.setOnClickListener(this);
		id_tab_playground_around_ll.setOnClickListener(this);
		mTabLineIv = (ImageView) findViewById(R.id.id_tab_playground_line_iv);
		pager = (ViewPager) findViewById(R.id.detail_playground_pager);


		// 预加载3个页面
		pager.setOffscreenPageLimit(3);
		list = new ArrayList<Fragment>();
		RecordFargment recordFragment = new RecordFargment();
        recordFragment.setPlayground(true);
		list.add(recordFragment);
		list.add(new CommentFragment());
		list.add(new NearbyFragment());

		manager = getSupportFragmentManager();
		adapter_playground = new MyAdapter(manager);
		pager.setAdapter(adapter_playground);
		adapter_playground.notifyDataSetChanged();


		// 初始化底下线条位置
		initWidth();

		//===========浏览轨迹===============
       findViewById(R.id.btn_playground_browse_trace).setOnClickListener(new View.OnClickListener() {
		       @Override
		       public void onClick(View view) {
			       Intent intent=new Intent(DetailMainPlaygroundActivity.this,PlaygroundRunActivity.class);
				   intent.putExtra("collectionID",collectionID);
				   // The image extra is read from getIntent() at click time, so after onNewIntent
				   // it reflects the newer intent. collectionID, by contrast, is still the value
				   // read in onCreate.
				   intent.putExtra("collection_image",getIntent().getExtras().getString("collection_image"));
			       DetailMainPlaygroundActivity.this.startActivity(intent);
		       }
	       });
		//===========back===============
		ImageButton imagebtn_back=(ImageButton)findViewById(R.id.image_btn_back);
		imagebtn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Calls each page fragment's onDestroy directly and swallows any exception, so
					// finish() is still reached.
					if (list != null) {
						try {
							for (Fragment fragment : list) {
								if (fragment != null) {
									fragment.onDestroy();
								}
							}
						} catch (Exception e) {
						}
					}
					finish();
				}
			});


		// tab切换监听监听
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				resetTextView();
				// Distance of one tab step. On a 1080-pixel screen animX is 0*2+360 = 360, so
				// moving from page 0 to page 2 animates X from 0 to 720.
				int animX = offset * 2 + bottomLineWidth;// 一个滑动距离
				Animation animation = new TranslateAnimation(currIndex * animX,animX * position, 0, 0);// 平移动画
				// Updated only after the animation's start point has been taken from the old
				// value.
				currIndex = position;
				// Keeps the line at its end X after the 100 ms animation, so the next animation's
				// start, taken from currIndex, matches what is on screen.
				animation.setFillAfter(true);// 图片停在动画结束位置
				animation.setDuration(100);
				mTabLineIv.startAnimation(animation);
				switch (position) {
				case 0: // 记录
					id_playground_record_tv.setTextColor(getResources().getColor(R.color.theme_blue));
					break;
				case 1: // 评论
					id_playground_comment_tv.setTextColor(getResources().getColor(R.color.theme_blue));
					break;
				case 2: // 周边
					id_playground_around_tv.setTextColor(getResources().getColor(R.color.theme_blue));
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Drops the adapter reference and destroys each fragment the same way the back button
		// does. After a back press, the fragments' onDestroy therefore runs again here.
		if (adapter_playground != null) {
			adapter_playground = null;
		}
		if (list != null) {
			try {
				for (Fragment fragment : list) {
					if (fragment != null) {
						fragment.onDestroy();
					}
				}
			} catch (Exception e) {

			}
		}
		id_tab_playground_record_ll = null;
		id_tab_playground_comment_ll = null;
		id_tab_playground_around_ll = null;


		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent() calls read the new extras. Fields
		// already filled in onCreate keep their old values.
		this.setIntent(intent);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}


}
