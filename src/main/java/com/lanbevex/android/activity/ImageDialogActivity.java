/*
 * Shows a swipeable full-screen pager of pictures with an "n/total" counter above it. onCreate
 * reads the address list, installs the adapter and then selects the clamped start page. Both the
 * page-change listener and the direct call after it go through showIndex, so the counter follows
 * every swipe. The adapter builds one ImageView per page when the pager asks for it and removes it
 * when the pager drops it; every page closes the activity when tapped.
 */
package com.lanbevex.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanbevex.android.R;
import com.lanbevex.android.utils.ImageDownloadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer for the pictures of one post. The extras are "URL", the list of picture
 * addresses, and "position", the one to show first; the user swipes between them and a tap closes
 * the viewer.
 */
public class ImageDialogActivity extends Activity {
    private List<String> urls;
    private TextView tv_image_dialog_index;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast expects the extra to have been put as an ArrayList<String>. A missing or empty
        // list ends the screen before any layout is set, so showIndex and the adapter never see an
        // empty list.
        urls = (ArrayList<String>) getIntent().getSerializableExtra("URL");
        if (urls == null || urls.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_image_dialog);
        tv_image_dialog_index = (TextView) findViewById(R.id.tv_image_dialog_index);

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_image_dialog);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Clamps the requested start into 0..size-1: with 3 pictures, position 7 becomes 2 and -1
        // becomes 0.
        int position = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), urls.size() - 1));
        viewPager.setCurrentItem(position);
        // Called directly because selecting page 0, which is already the pager's current item,
        // fires no page-change callback.
        showIndex(position);
    }

    private void showIndex(int position) {
        // Shows the 1-based position: index 2 of 5 pictures reads "3/5".
        tv_image_dialog_index.setText((position + 1) + "/" + urls.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView that instantiateItem returns, so an identity
            // check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageDialogActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The download starts every time the pager creates this page, including when it
            // recreates a page it dropped earlier.
            ImageDownloadUtils.getInstance().downLoadImage(imageView, urls.get(position));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem; without this, dropped pages would stay in
            // the container.
            container.removeView((View) object);
        }
    }
}
