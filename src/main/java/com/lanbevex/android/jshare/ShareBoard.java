/*
 * Builds a popup from share_board_lay holding a GridView, driven by PlatformAdapter over
 * mPlatforms, plus a cancel button. Callers create entries with createSnsPlatform, add them with
 * addPlatform, register a ShareBoardlistener and then call show. A tapped cell maps by its
 * position to mPlatforms, the popup closes, and the listener receives that platform and its
 * keyword.
 */
package com.lanbevex.android.jshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanbevex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板
 * A popup at the bottom of the activity listing the added platforms; a tap closes it and reports
 * the platform to the ShareBoardlistener.
 */
public class ShareBoard extends PopupWindow {

    private Context mContext;
    /**
     * The grid shows entries in insertion order, and adapter positions index straight into this
     * list.
     */
    private List<SnsPlatform> mPlatforms = new ArrayList<SnsPlatform>();
    private ShareBoardlistener mShareBoardlistener;
    private PlatformAdapter mAdapter;

    public ShareBoard(Context context) {
        super(context);
        mContext = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.share_board_lay, null);
        GridView gridView = (GridView) rootView.findViewById(R.id.gv_share_board);
        mAdapter = new PlatformAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SnsPlatform platform = mPlatforms.get(position);
                // The popup is dismissed before the listener runs, so anything the listener opens
                // appears over a closed board; with no listener set, a tap only closes it.
                dismiss();
                if (mShareBoardlistener != null) {
                    mShareBoardlistener.onclick(platform, platform.mKeyword);
                }
            }
        });
        rootView.findViewById(R.id.btn_share_board_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets Back close the popup. With outside touch on and a non-null transparent
        // background, a tap outside the popup also dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * @param showWord name of the label's string resource
     * @param keyword  the platform name reported on a tap
     * @param icon     name of the icon's drawable resource
     * @param grayIcon name of the drawable of the unavailable state
     * @param index    the platform's order
     */
    public static SnsPlatform createSnsPlatform(String showWord, String keyword, String icon, String grayIcon, int index) {
        SnsPlatform snsPlatform = new SnsPlatform();
        snsPlatform.mShowWord = showWord;
        snsPlatform.mKeyword = keyword;
        snsPlatform.mIcon = icon;
        snsPlatform.mGrayIcon = grayIcon;
        snsPlatform.mIndex = index;
        return snsPlatform;
    }

    public void addPlatform(SnsPlatform snsPlatform) {
        // Nothing is checked for duplicates or sorted by mIndex: each call appends one cell, and
        // notifyDataSetChanged redraws a grid that is already showing.
        mPlatforms.add(snsPlatform);
        mAdapter.notifyDataSetChanged();
    }

    public void setShareboardclickCallback(ShareBoardlistener listener) {
        mShareBoardlistener = listener;
    }

    /**
     * 显示分享面板
     */
    public void show() {
        // mContext must be an Activity, or this cast throws ClassCastException. The decor view
        // only anchors the Gravity.BOTTOM placement.
        View parent = ((Activity) mContext).getWindow().getDecorView();
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private class PlatformAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPlatforms.size();
        }

        @Override
        public Object getItem(int position) {
            return mPlatforms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is always a TextView because getView only ever returns TextViews, so
            // the cast holds. Styling is applied once, when the cell is created.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(mContext);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.parseColor("#222222"));
                textView.setTextSize(12);
                // 8dp in pixels. At density 2.0 this gives 16 px above and below the text and 8 px
                // between the icon and the label.
                int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
                textView.setPadding(0, padding, 0, padding);
                textView.setCompoundDrawablePadding(padding / 2);
            }
            SnsPlatform platform = mPlatforms.get(position);
            String packageName = mContext.getPackageName();
            // getIdentifier returns 0 when no string has that name, and the keyword is shown
            // instead.
            int wordId = mContext.getResources().getIdentifier(platform.mShowWord, "string", packageName);
            textView.setText(wordId != 0 ? mContext.getString(wordId) : platform.mKeyword);
            // A null or empty icon name skips the lookup. A name with no matching drawable also
            // yields 0, so the cell has no icon.
            int iconId = platform.mIcon == null || platform.mIcon.length() == 0 ? 0
                    : mContext.getResources().getIdentifier(platform.mIcon, "drawable", packageName);
            Drawable icon = iconId != 0 ? ContextCompat.getDrawable(mContext, iconId) : null;
            // The icon sits above the label, and passing null clears any icon left on a recycled
            // cell.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            return textView;
        }
    }
}
