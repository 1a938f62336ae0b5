/*
 * Base list activity that turns answers to request 10103 into rows. It reads the top-level "data"
 * array with gson, using the type from getItemType, and appends the items to the adapter. It also
 * keeps itemCount and marks the list as finished when a page has fewer than pageSize items.
 * refreshData sets afterFresh, so the next 10103 answer clears the old rows and itemCount first. A
 * handler shows or hides one non-cancelable progress dialog; dismissProgress sends its hide
 * message.
 */
package com.lanbevex.android.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.lanbevex.android.dialog.ThemeProgressDialog;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.context.activity.BaseListActivity;
import com.lanbevex.android.framework.model.Node;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseRunnerListActivity<T extends Node> extends BaseListActivity<T> {

    protected String freshTime;
    protected ThemeProgressDialog progressDialog;
    protected Gson gson = new Gson();
    protected int itemCount;
    /**
     * A page shorter than this is taken as the last page.
     */
    protected final int pageSize = 10;
    /**
     * Set by refreshData and cleared by clearList. While set, the next 10103 answer replaces the
     * rows instead of appending.
     */
    private boolean afterFresh;

    private Handler dialogHanderl = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A dialog already on screen is kept, so only one is shown at a time.
                if (progressDialog != null && progressDialog.isShowing())
                    return;
                progressDialog = new ThemeProgressDialog(BaseRunnerListActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else if (msg.what == 2) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Dropping the reference lets the next message 1 build a new dialog.
                    progressDialog = null;
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    public void headCleck(View view) {

    }

    @Override
    public void notifyDataChanged(int what, JSONObject response) {
        if (what == 10103) {
            // Only the first answer after a refresh clears the list. clearList then resets the
            // flag, so later pages append.
            if (afterFresh)
                clearList();
            parseJsonForList(response.optJSONArray("data"));
        }
    }

    @Override
    public int handleErrorMessage(int what, Object msg) {
        // The dialog is dismissed before the base class rolls back paging and ends loading.
        dismissProgress();
        return super.handleErrorMessage(what, msg);
    }

    protected abstract Type getItemType();

    /**
     * 解析并添加数据
     */
    private void parseJsonForList(JSONArray response) {
        // T is erased at runtime, so the subclass must supply the full List type through
        // getItemType.
        List<T> datas = gson.fromJson(response.toString(), getItemType());
        if (datas != null && !datas.isEmpty()) {
            int lastDataCount = datas.size();
            for (int i = 0; i < lastDataCount; i++) {
                ((BaseListAdapter) adapter).add(datas.get(i));
            }
            // Fires once per fill, when the first non-empty batch lands after a clear (itemCount
            // still 0).
            if (itemCount == 0) {
                onFirstPageLoaded();
            }
            itemCount += datas.size();
        }
        // Example: 10 items leave paging open, while 7 items, none, or a null list end it.
        // finishLoading later reads this to choose the pull modes.
        setNoMoreData(datas == null || datas.size() < pageSize ? true : false);
    }

    protected void onFirstPageLoaded() {
    }

    /** The first page after a refresh replaces the rows, and counts from 0 again. */
    @Override
    protected void refreshData() {
        // The flag is set before super.refreshData, because that call goes on to loadData. The
        // answer must find the flag already set.
        afterFresh = true;
        super.refreshData();
    }

    protected void clearList() {
        adapter.clear();
        itemCount = 0;
        afterFresh = false;
    }


    protected void dismissProgress() {
        dialogHanderl.sendEmptyMessage(2);
    }

    public String getFreshtime() {
        return freshTime;
    }

    public void setFreshtime(String freshtime) {
        this.freshTime = freshtime;
    }

    @Override
    public int handleSuccessMessage(int what, Object msg) {
        // The adapter is notified before the base class checks adapter.isEmpty to show or hide the
        // no-data footer.
        if (what == 10103)
            adapter.notifyDataSetChanged();
        return super.handleSuccessMessage(what, msg);
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
