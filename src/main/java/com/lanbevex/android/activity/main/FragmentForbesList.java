/*
 * Shows a three-tab wealth ranking, with each tab a child fragment inside a NoScrollViewPager.
 * Tapping a tab calls setCurrentItem. The page-change listener then slides the blue underline from
 * the old index to the new one and colors the selected tab's text. Setup order matters: initViews
 * looks up the tab views and iv_blue_line first, then calls initFragment. initFragment fills the
 * list that the adapter reads, attaches the adapter and then calls initWidth, which sizes the
 * underline. The network hooks here only close the progress dialog.
 */
package com.lanbevex.android.activity.main;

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
import com.lanbevex.android.framework.context.activity.BaseFragment;
import com.lanbevex.android.framework.viewPager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentForbesList extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "ChuangYiPaoBu-" + FragmentForbesList.class.getSimpleName();
    private FragmentForbesList.FragmentForbesListAdapter adapter;
    private NoScrollViewPager history_pager;
    private FragmentManager manager;
    /**
     * Shared with the inner adapter, whose getCount and getItem read it directly. It must be
     * filled before setAdapter.
     */
    private List<Fragment> list;

    private LinearLayout ll_tab_money,ll_tab_runner_beans,ll_tab_reward;
    private TextView tv_money,tv_runner_beans,tv_reward;
    private ImageView iv_blue_line;
    /**
     * The page the underline sits under now, used as the start of the next slide animation.
     */
    private int currIndex = 0 ;// 当前页面的编号
    private int bottomLineWidth;  //  底部线条宽度
    private int offset = 0;    // 动画图片偏移量

    private FragmentForbesListMoney fragment_money;
    private FragmentForbesListRunnerBeans fragment_runnerBeans;
    private FragmentForbesListReward fragment_reward;

    public FragmentForbesList() {
        layoutId = R.layout.fragment_forbes_list;
    }

    private void initFragment() {
        fragment_money = new FragmentForbesListMoney();
        fragment_runnerBeans = new FragmentForbesListRunnerBeans();
        fragment_reward = new FragmentForbesListReward();
        list = new ArrayList<>();
        list.add(fragment_money);
        list.add(fragment_runnerBeans);
        list.add(fragment_reward);
        history_pager = contentLayout.findViewById(R.id.forbes_list_pager);
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // rebuild any of them.
        history_pager.setOffscreenPageLimit(3);  //设置缓存的条目数位3条
        // The pages sit inside this fragment, so they must go through the child fragment manager
        // and not the activity's.
        manager = getChildFragmentManager();
        adapter = new FragmentForbesListAdapter(manager);
        history_pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Must run after iv_blue_line has been found in initViews, because it changes that view's
        // layout params.
        initWidth();

        history_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 恢复字体按钮颜色
                resetTextView();
                // one is the distance between two tab positions. Example: a 1080 px screen gives
                // bottomLineWidth 360 and offset 0, so one is 360, and a move from page 0 to page
                // 2 slides from 0 to 720.
                int one = offset * 2 + bottomLineWidth;
                // The animation starts at the old index. With setFillAfter, the line stays at the
                // end position, since a TranslateAnimation does not move the view itself.
                Animation animation = new TranslateAnimation(currIndex*one,
                        position*one,0f,0f);
                // currIndex is updated only after it has served as the start of this animation.
                currIndex =position;
                animation.setFillAfter(true);
                animation.setDuration(100);
                iv_blue_line.startAnimation(animation);
                switch (position){
                    case 0:
                        tv_money.setTextColor(getResources().getColor(R.color.theme_blue));
                        break;
                    case 1:
                        tv_runner_beans.setTextColor(getResources().getColor(R.color.theme_blue));
                        break;
                    case 2:
                        tv_reward.setTextColor(getResources().getColor(R.color.theme_blue));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initWidth() {
        //底部tab下的线条偏移初始化
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;    //获取屏幕的宽度
        // Integer division, so 1081 px gives 360 and any remainder pixels stay uncovered.
        bottomLineWidth = screenW/3;
        ViewGroup.LayoutParams params = iv_blue_line.getLayoutParams();
        params.width = bottomLineWidth;
        iv_blue_line.setLayoutParams(params);

        // Because bottomLineWidth equals screenW/3, this is always 0. The matrix shift below then
        // does nothing, and one equals bottomLineWidth.
        offset = (screenW/3 - bottomLineWidth)/2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset,0f);
        iv_blue_line.setImageMatrix(matrix);
    }

    private void resetTextView(){
        // Sets every tab back to grey; onPageSelected then colors just the selected one blue.
        tv_money.setTextColor(Color.parseColor("#444444"));
        tv_runner_beans.setTextColor(Color.parseColor("#444444"));
        tv_reward.setTextColor(Color.parseColor("#444444"));
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText("财富榜");
        setBackVisible(false);
        tv_money = contentLayout.findViewById(R.id.tv_money);
        tv_runner_beans = contentLayout.findViewById(R.id.tv_runner_beans);
        tv_reward = contentLayout.findViewById(R.id.tv_reward);
        ll_tab_money = contentLayout.findViewById(R.id.ll_tab_money);
        ll_tab_runner_beans = contentLayout.findViewById(R.id.ll_tab_runner_beans);
        ll_tab_reward = contentLayout.findViewById(R.id.ll_tab_reward);

        ll_tab_money.setOnClickListener(this);
        ll_tab_runner_beans.setOnClickListener(this);
        ll_tab_reward.setOnClickListener(this);

        iv_blue_line = contentLayout.findViewById(R.id.iv_blue_line);
        // Called last, because initFragment and initWidth use iv_blue_line and the tab TextViews
        // found above.
        initFragment();
    }

    @Override
    protected void initData() {
        super.initData();
    }


    @Override
    public int handleErrorMessage(int what, Object obj) {
        hideProgress();
        return super.handleErrorMessage(what, obj);
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        // Any UI message closes the progress dialog; no message ids are handled here.
        hideProgress();
        super.handleUIMessage(msg);
    }

    @Override
    public void notifyDataChanged(int what, JSONObject jsonObj) {
        hideProgress();
        jsonObj.optJSONObject("result");
        super.notifyDataChanged(what, jsonObj);
    }

    @Override
    protected void onTopRightClick(View v) {
        super.onTopRightClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Drops the fragment's references to the adapter and the three pages before the base
        // teardown.
        if(adapter != null){
            adapter = null;
        }
        if (fragment_money != null) {
            fragment_money = null;
        }
        if (fragment_runnerBeans != null) {
            fragment_runnerBeans = null;
        }
        if (fragment_reward != null) {
            fragment_reward = null;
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

    @Override
    public void onClick(View view) {
        // setCurrentItem triggers onPageSelected, which moves the underline and sets the colors.
        // Tapping the tab that is already selected does not fire it.
        switch (view.getId()){
            case R.id.ll_tab_money:
                history_pager.setCurrentItem(0);
                break;
            case R.id.ll_tab_runner_beans:
                history_pager.setCurrentItem(1);
                break;
            case R.id.ll_tab_reward:
                history_pager.setCurrentItem(2);
                break;
        }
    }

    /**
     * A non-static inner class, so it reads the outer list and must not be used before
     * initFragment fills it.
     */
    public class FragmentForbesListAdapter extends FragmentPagerAdapter {
        public FragmentForbesListAdapter(FragmentManager fm) {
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
            // Returning POSITION_NONE makes the pager treat every page as changed on
            // notifyDataSetChanged, so each page is removed and added again.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because the tab labels are the fragment's own TextViews, not pager
            // titles.
            return "";
        }
    }
}
