/*
 * Hosts the detail screen for one collection: a four-page ViewPager (line detail, records,
 * comments, nearby) with a tab row and a sliding underline. onCreate reads collectionID and the
 * name from the Intent, builds the fragment list in page order, and wires the tabs, the pager
 * listener and the buttons. Tab clicks call setCurrentItem, and onPageSelected recolours the tab
 * text and slides the underline from the page held in currIndex. The trace button opens
 * SystemTraceActivity with the same collectionID.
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
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class DetailMainActivity extends FragmentActivity implements
        View.OnClickListener {
    /**
     * Pages in display order; an index in this list is the pager position used by the tab clicks
     * and by onPageSelected.
     */
    private List<Fragment> list;
    private ImageView mTabLineIv;
    private LinearLayout id_tab_line_ll, id_tab_record_ll, id_tab_comment_ll, id_tab_around_ll;
    private TextView id_way_tv, id_record_tv, id_comment_tv, id_round_tv, tv_name;
    private MyAdapter adapter;
    private ViewPager pager;
    /**
     * Page the underline currently sits on, used as the start point of the next slide.
     */
    private int currIndex = 0;
    /**
     * Underline width, one quarter of the screen width, set by initWidth.
     */
    private int bottomLineWidth;
    private int offset = 0;
    private FragmentManager manager;
    /**
     * Replaced by the Intent extra in onCreate; "0" remains only when onCreate returns early.
     */
    private String collectionID = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KITKAT and later the status bar is made translucent and tinted with theme_blue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RunnerUtils.setTranslucentStatus(getWindow(), true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.theme_blue);
        }
        setContentView(R.layout.detailmain_lay);

        // Without an Intent, extras or a collectionID extra, the layout stays on screen but no
        // title, tabs, pages or listeners are set up.
        if (getIntent() == null)
            return;
        if (getIntent().getExtras() == null)
            return;
        if (getIntent().getExtras().getString("collectionID") == null)
            return;

        collectionID = getIntent().getExtras().getString("collectionID");

        TextView viewById = (TextView) findViewById(R.id.txt_top_title);
        viewById.setText("线路信息");

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(getIntent().getExtras().getString("collection_name"));

        id_tab_line_ll = (LinearLayout) findViewById(R.id.id_tab_line_ll);
        id_tab_record_ll = (LinearLayout) findViewById(R.id.id_tab_record_ll);
        id_tab_comment_ll = (LinearLayout) findViewById(R.id.id_tab_comment_ll);
        id_tab_around_ll = (LinearLayout) findViewById(R.id.id_tab_around_ll);

        id_way_tv = (TextView) findViewById(R.id.id_line_tv);
        // The first tab starts highlighted because the pager opens on page 0.
        id_way_tv.setTextColor(getResources().getColor(R.color.theme_blue));
        id_record_tv = (TextView) findViewById(R.id.id_record_tv);
        id_comment_tv = (TextView) findViewById(R.id.id_comment_tv);
        id_round_tv = (TextView) findViewById(R.id.id_around_tv);

        id_tab_line_ll.setOnClickListener(this);
        id_tab_record_ll.setOnClickListener(this);
        id_tab_comment_ll.setOnClickListener(this);
        id_tab_around_ll.setOnClickListener(this);

        mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);

        pager = (ViewPager) findViewById(R.id.detail_pager);
        // With four pages, a limit of 4 keeps every other page attached, so each fragment is kept
        // when its tab is left.
        pager.setOffscreenPageLimit(4);

        list = new ArrayList<Fragment>();
        LineDetailFragment llf = new LineDetailFragment();
        list.add(llf);

        RecordFargment records = new RecordFargment();
        records.setPlayground(false);
        list.add(records);

        CommentFragment cf = new CommentFragment();
        list.add(cf);


        NearbyFragment nyf = new NearbyFragment();
        list.add(nyf);

        manager = this.getSupportFragmentManager();
        adapter = new MyAdapter(manager);
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Must run before any page change, since onPageSelected uses bottomLineWidth and offset to
        // place the underline.
        initWidth();
        ImageButton btnBack = (ImageButton) findViewById(R.id.image_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onDestroy on each fragment directly before finishing; any exception from
                // those calls is swallowed so finish() still runs.
                if (list != null) {
                    try {
                        for (Fragment fg : list) {
                            if (null != fg) {
                                fg.onDestroy();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                finish();
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int select) {
                resetTextView();
                // One tab step in pixels. On a 1080 px wide screen bottomLineWidth is 270 and
                // offset 0, so one is 270, and going from page 0 to page 2 slides the line from x
                // 0 to x 540.
                int one = offset * 2 + bottomLineWidth;
                Animation anim = new TranslateAnimation(currIndex * one, one
                        * select, 0, 0);
                currIndex = select;
                // setFillAfter keeps the line at its end point, because a TranslateAnimation does
                // not move the view itself.
                anim.setFillAfter(true);
                anim.setDuration(100);
                mTabLineIv.startAnimation(anim);
                switch (select) {
                    case 0:
                        id_way_tv.setTextColor(getResources().getColor(R.color.theme_blue));
                        break;
                    case 1:
                        id_record_tv.setTextColor(getResources().getColor(R.color.theme_blue));
                        break;
                    case 2:
                        id_comment_tv.setTextColor(getResources().getColor(R.color.theme_blue));
                        break;
                    case 3:
                        id_round_tv.setTextColor(getResources().getColor(R.color.theme_blue));
                        break;

                }

            }
        });
        findViewById(R.id.btn_browse_trace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailMainActivity.this, SystemTraceActivity.class);
                intent.putExtra("collectionID", collectionID);
                startActivity(intent);
            }
        });


    }

    private void initWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int windowsWidth = dm.widthPixels;
        // Each of the four tabs gets a quarter of the width; for a 1080 px screen that is 270 px.
        bottomLineWidth = windowsWidth / 4;
        ViewGroup.LayoutParams vcl = mTabLineIv.getLayoutParams();
        vcl.width = bottomLineWidth;
        mTabLineIv.setLayoutParams(vcl);
        // offset is the gap on each side of the line inside its tab; with the line as wide as a
        // tab it is (270 - 270) / 2 = 0.
        offset = (windowsWidth / 4 - bottomLineWidth) / 2;

        Matrix matrix = new Matrix();
        // The matrix shifts the underline image right by offset inside its view.
        matrix.postTranslate(offset, 0);
        mTabLineIv.setImageMatrix(matrix);
    }

    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

    }

    private void resetTextView() {
        id_way_tv.setTextColor(Color.BLACK);
        id_record_tv.setTextColor(Color.BLACK);
        id_comment_tv.setTextColor(Color.BLACK);
        id_round_tv.setTextColor(Color.BLACK);
    }

    @Override
    public void onClick(View v) {
        // Tab clicks only move the pager; the highlight and the underline then follow from
        // onPageSelected.
        switch (v.getId()) {
            case R.id.id_tab_line_ll:
                pager.setCurrentItem(0);
                break;
            case R.id.id_tab_record_ll:
                pager.setCurrentItem(1);
                break;
            case R.id.id_tab_comment_ll:
                pager.setCurrentItem(2);
                break;
            case R.id.id_tab_around_ll:
                pager.setCurrentItem(3);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        if (adapter != null)
            adapter = null;
        // As with the back button, each fragment's onDestroy is called and exceptions are ignored
        // before the activity's own onDestroy runs.
        if (list != null) {
            try {
                for (Fragment fg : list) {
                    if (null != fg) {
                        fg.onDestroy();
                    }
                }
            } catch (Exception e) {

            }
        }

        id_tab_line_ll = null;
        id_tab_record_ll = null;
        id_tab_comment_ll = null;
        id_tab_around_ll = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new Intent for later getIntent() calls; onCreate is not run again, so the
        // collection on screen does not change.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
