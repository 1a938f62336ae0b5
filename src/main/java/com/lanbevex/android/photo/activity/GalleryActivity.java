/*
 * Previews the shared selection in a ViewPager whose adapter reads Bimp.tempSelectBitmap directly,
 * so that list is the only state. Removing an entry and calling notifyDataSetChanged rebuilds
 * every page. The title is recomputed from the pager position and the list size on every page
 * change and removal.
 */
package com.lanbevex.android.photo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanbevex.android.R;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.photo.util.Bimp;
import com.lanbevex.android.photo.util.PublicWay;

/**
 * 已选图片预览
 * Pages through Bimp.tempSelectBitmap from the index in the "ID" extra. 删除 removes the shown
 * picture from the selection; the publishing screen rebuilds its grid from the selection when it
 * comes back.
 */
public class GalleryActivity extends BaseActivity {

    private ViewPager pager;
    private GalleryPagerAdapter pagerAdapter;

    public GalleryActivity() {
        // The layout is chosen in the constructor, before onCreate, through the inherited
        // layoutId.
        layoutId = R.layout.photo_gallery_lay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so this screen stays in the list for its whole
        // lifetime.
        PublicWay.activityList.add(this);
    }

    @Override
    protected void initView() {
        super.initView();
        pager = (ViewPager) findViewById(R.id.vp_gallery);
        pagerAdapter = new GalleryPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // An index outside the selection is ignored, and the pager stays on the first page.
        int index = getIntent().getIntExtra("ID", 0);
        if (index >= 0 && index < Bimp.tempSelectBitmap.size()) {
            pager.setCurrentItem(index, false);
        }
        // Shows the 1-based page over the count, for example "2/5" for the second of five.
        updateTitle();
    }

    /**
     * 删除当前图片
     */
    @Override
    protected void onTopRightClick(View view) {
        int index = pager.getCurrentItem();
        if (index < 0 || index >= Bimp.tempSelectBitmap.size()) {
            return;
        }
        // Later items shift down one place, so the pager's current index now holds the picture
        // that followed the removed one.
        Bimp.tempSelectBitmap.remove(index);
        // The grids count max up to the selection size, so it must not stay above it.
        if (Bimp.max > Bimp.tempSelectBitmap.size()) {
            Bimp.max = Bimp.tempSelectBitmap.size();
        }
        // With nothing left there is no page to show, so the preview closes.
        if (Bimp.tempSelectBitmap.isEmpty()) {
            finish();
            return;
        }
        pagerAdapter.notifyDataSetChanged();
        updateTitle();
    }

    @Override
    protected boolean needLogin(int retCode) {
        return false;
    }

    @Override
    protected void onDestroy() {
        PublicWay.activityList.remove(this);
        super.onDestroy();
    }

    private void updateTitle() {
        setTitleText((pager.getCurrentItem() + 1) + "/" + Bimp.tempSelectBitmap.size());
    }

    private class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Bimp.tempSelectBitmap.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The ImageView itself is the page key, which isViewFromObject matches by identity and
            // destroyItem removes.
            ImageView imageView = new ImageView(GalleryActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Bitmap bitmap = Bimp.tempSelectBitmap.get(position).getBitmap();
            // An item without a bitmap gives an empty page rather than failing.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Pages are rebuilt after a removal, so every page shows the picture now at its index.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
