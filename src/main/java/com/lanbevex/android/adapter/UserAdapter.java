/*
 * Reuses the rows of PopularArtistUserAdapter unchanged and only fills its historyScreen hook, so
 * a tapped row opens SupermanHistoryActivity.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;

import com.lanbevex.android.activity.map.SupermanHistoryActivity;

/**
 * 跑图达人列表: the ranked users' rows, as the popular artists' list shows them; tapping a row
 * opens that runner's history.
 */
public class UserAdapter extends PopularArtistUserAdapter {

    public UserAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected Class<?> historyScreen() {
        return SupermanHistoryActivity.class;
    }
}
