/*
 * Lists the user's published tracks page by page and lets them change each item's sort number
 * through a modal dialog. initData2 posts request 10071 for one page. notifyDataChanged reads
 * Count, CurPage and TotalPage from the reply, keeps that page's items in listMyPublishedObjs, and
 * posts UI message 5063, 5065 or 5066. handleUIMessage turns these into the total label, an empty
 * view or adapter updates. When the adapter reports action 0 for an item, SetSortDialog opens; its
 * OK button hands the dialog back to the activity, and doPositiveClick validates the new number
 * and posts request 10072.
 */
package com.lanbevex.android.activity.center;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.adapter.MyPublishedAdapter;
import com.lanbevex.android.adapter.MyPublishedAdapter.OnClickMyPublishedListener;
import com.lanbevex.android.adapter.MyPublishedAdapter.OnTouchMyPublishedListener;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListActivity;
import com.lanbevex.android.model.MyPublishedBean;
import com.lanbevex.android.model.MyPublishedBean.MyPublishedObj;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPublishedActivity extends BaseListActivity<MyPublishedObj> implements
        OnClickMyPublishedListener, OnTouchMyPublishedListener {
    private final static String TAG = "ChuangYiPaoBu-" + MyPublishedActivity.class.getSimpleName();
    private MyPublishedAdapter myPublishedAdapter = null;
    /**
     * The dialog being edited. The OK handler reassigns it to the instance that was clicked, so
     * doPositiveClick always reads the live dialog, even after the fragment was recreated.
     */
    private SetSortDialog setSortDialog;
    /**
     * The last parsed page. listMyPublishedObjs holds only that page's items; rows from earlier
     * pages build up inside the adapter instead.
     */
    private MyPublishedBean fromJson;
    private TextView tv_search_total;
    private ArrayList<MyPublishedObj> listMyPublishedObjs;

    /**
     * Paging starts at page 1 with 20 items per page. offset is reused here to hold the server's
     * total item count, which the total label shows.
     */
    public MyPublishedActivity() {
        this.layoutId = R.layout.activity_my_published;
        this.page = 1;
        this.pageSize = 20;
        this.offset = 0;
        this.totalCount=0;
    }

    /**
     * 设置序号
     */
    private void setSort2(String collectionID, String sort) {
        // The reply comes back to notifyDataChanged under code 10072, which only shows a success
        // toast; the list is not reloaded.
        RequestParams params = UrlUtils.putSaveParam(null);
        params.put("collectionID", collectionID);
        params.put("sort", sort);
        this.httpClient.postRequest(10072,
                UrlUtils.formatUrl("user", "setSortForMyPublished"),
                UrlUtils.encodeRP(params), this);
    }

    /**
     * Without a network a warning is shown and no dialog is created. The collection ID and current
     * sort go into the dialog so doPositiveClick can compare the old and new values.
     */
    protected void showSetSortDialog(MyPublishedObj myPublishedObj) {
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }
        setSortDialog = SetSortDialog.newInstance(myPublishedObj.getCollectionID(),myPublishedObj.getSort());
        setSortDialog.show(getSupportFragmentManager(),SetSortDialog.class.getName());
    }

    /**
     * The blank progress view appears only for the first page, so loading later pages leaves the
     * visible list in place.
     */
    @Override
    protected void initData2() {
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有联网，不能获取已发布记录");
            return;
        }
        if (this.page <= 1) {
            showBlankProgress();
        }
        RequestParams params = UrlUtils.putSaveParam(null);
        params.put("startPage", this.page);
        params.put("pageNum", this.pageSize);
        this.httpClient.postRequest(10071,
                UrlUtils.formatUrl("user", "getMyPublished"),
                UrlUtils.encodeRP(params), this);
    }

    /**
     * Runs from the dialog's OK button, after which the platform dismisses the dialog.
     * Dialog.dismiss acts only while the private mShowing flag is true, so this method forces the
     * flag to true, and each rejection branch sets it back to false to keep the dialog on screen.
     */
    public void doPositiveClick(){
        String sort=setSortDialog.txt_sort.getText().toString();
        String old_sort=setSortDialog.sort;

        // If the reflective lookup throws, field stays null. The later set calls then throw into
        // their empty catches, and the dialog closes as usual.
        Field field = null;
        try {
            // getDialog() returns an android.app.AlertDialog, whose superclass Dialog declares
            // mShowing.
            field = setSortDialog.getDialog().getClass().getSuperclass().getDeclaredField(
                    "mShowing" );
            field.setAccessible( true );
            // 将mShowing设为true，使对话框可以正常关闭
            if(!field.getBoolean(setSortDialog.getDialog())) {
                field.set( setSortDialog.getDialog(), true );
            }
        } catch (Exception e) {
        }

        // The checks run in this order: empty, unchanged, not an integer, over 9999, below 0. With
        // old sort "5": "" is rejected, "5" is unchanged, "a1" is not an integer and "12000" is
        // too large. "05" differs from "5" as a string, so it is sent.
        if(StringUtils.isEmpty(sort)){
            ToastyUtils.toastNormal("必须设置序号");

            //使点击确定后dialog还停留在画面上
            try {
                field.set( setSortDialog.getDialog(), false );
            } catch (Exception e) {
            }finally {
            }
            return;
        }else if(sort.equals(old_sort)){
            ToastyUtils.toastNormal("序号没有变化");
            //使点击确定后dialog还停留在画面上
            try {
                field.set( setSortDialog.getDialog(), false );
            } catch (Exception e) {
            }finally {
            }
            return;
        }else if(!StringUtils.isNumeric(sort)){
            ToastyUtils.toastNormal("序号必须是整数");

            //使点击确定后dialog还停留在画面上
            try {
                field.set( setSortDialog.getDialog(), false );
            } catch (Exception e) {
            }finally {
            }
            return;
        }else if (Integer.parseInt(sort)>9999){
            ToastyUtils.toastNormal("序号不能超过9999");

            //使点击确定后dialog还停留在画面上
            try {
                field.set( setSortDialog.getDialog(), false );
            } catch (Exception e) {
            }finally {
            }
            return;
        }else if (Integer.parseInt(sort)<0){
            ToastyUtils.toastNormal("序号不能小于0");

            //使点击确定后dialog还停留在画面上
            try {
                field.set( setSortDialog.getDialog(), false );
            } catch (Exception e) {
            }finally {
            }
            return;
        }

        // The keyboard is hidden before sending; mShowing is still true here, so the dialog then
        // closes.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(setSortDialog.txt_sort.getWindowToken(), 0);

        // Uses the dialog's collectionID, which onCreateDialog restores from the arguments.
        setSort2(setSortDialog.collectionID,sort);
    }

    /**
     * Nothing to do; the platform button handler closes the dialog by itself.
     */
    public void doNegativieClick() {
    }

    /**
     * The adapter is kept in a field so that showMyPublishedInfo and the 5065 branch can clear and
     * fill it. The activity is registered for both click and touch callbacks.
     */
    @Override
    protected BaseListAdapter<MyPublishedObj> createAdapter() {
        this.myPublishedAdapter = new MyPublishedAdapter(MyPublishedActivity.this);
        this.myPublishedAdapter.setOnClickMyPublishedListener(this);
        this.myPublishedAdapter.setOnTouchMyPublishedListener(this);
        return this.myPublishedAdapter;
    }


    /**
     * When ret is 1 and result carries errorMsg, that text is shown. When ret is 1 without it, the
     * reply is handled as an empty list. Any other ret, or a null obj, only cancels the progress.
     * The method always returns 1.
     */
    @Override
    public int handleErrorMessage(int what, Object obj) {
        cancelProgress();
        if (obj != null) {
            JSONObject jsonObject = (JSONObject)obj;
            try {
                int ret = jsonObject.optInt("ret");
                if (ret == 1) {
                    if (jsonObject.has("result") && jsonObject.getJSONObject("result").has("errorMsg")) {
                        ToastyUtils.toastErrorTop(jsonObject.getJSONObject("result").get("errorMsg").toString());
                    } else {
                        addNoDataView();
                        sendRefreshDone();
                    }
                }

            } catch (JSONException e) {
            }
        }
        return 1;
    }
    @Override
    public void handleUIMessage(Message paramMessage) {
        super.handleUIMessage(paramMessage);
        // Any exception from a UI update is swallowed, so one failed message does not stop later
        // ones.
        try {
            switch (paramMessage.what) {
                case 5066:
                    showMyPublishedInfo();
                    break;
                case 5063:
                    // offset holds the Count that notifyDataChanged stored, for example "共有 37
                    // 个跑图" for 37 items.
                    tv_search_total.setText("共有 "+ this.offset +" 个跑图");
                    break;
                case 5064:
                    sendRefreshDone();
                    break;
                case 5065:
                    // Besides showing the empty view, any rows from an earlier load are dropped. A
                    // refresh that finds zero items therefore also empties a list that was filled
                    // before.
                    addNoDataView();
                    if (this.listMyPublishedObjs != null && this.listMyPublishedObjs.size() > 0) {
                        this.listMyPublishedObjs.clear();
                        this.myPublishedAdapter.clear();
                        this.myPublishedAdapter.notifyDataSetChanged();
                    }
                    sendRefreshDone();
                    break;

                default:
                    break;
            }
        } catch (Exception localException) {
        }
    }

    @Override
    protected void initView() {
        setNoDataMsg("还没有发布哦～");
        super.initView();
        setTitleText("已发布的轨迹");
        this.tv_search_total = (TextView) findViewById(R.id.tv_search_total);
    }

    /**
     * For 10071, a Count of 0 or a missing Count posts 5065. Otherwise 5063 updates the total, and
     * CurPage and TotalPage go into the inherited loadedCount and totalCount. The data object is
     * then parsed with Gson: a null bean or list only ends the refresh, and a non-empty list posts
     * 5066.
     */
    @Override
    public void notifyDataChanged(int paramInt, JSONObject paramJSONObject) {
        cancelProgress();
        switch (paramInt) {
            case 10071:
                try {
                    JSONObject result = paramJSONObject.optJSONObject("result");
                    JSONObject data = result.optJSONObject("data");

                    this.offset = data.optInt("Count");
                    if(this.offset>0){
                        sendUIMessage(5063);
                        this.loadedCount = data.optInt("CurPage");
                        this.totalCount = data.optInt("TotalPage");
                        // optString on a JSON object value returns its JSON text, which Gson then
                        // maps to MyPublishedBean.
                        this.fromJson = this.gson.fromJson(result.optString("data").toString(),
                                MyPublishedBean.class);
                        if (null == this.fromJson ||
                                null == this.fromJson.getMyPublished()) {
                            sendRefreshDone();
                            return;
                        }
                        if (this.fromJson.getMyPublished().size() > 0) {
                            this.listMyPublishedObjs = this.fromJson.getMyPublished();
                            sendUIMessage(5066);
                        }

                    }else {
                        sendUIMessage(5065);
                    }
                } catch (Exception e) {
                }
                break;
            case 10072:
                try {
                    ToastyUtils.toastSuccess("设置成功");
                } catch (Exception localException1) {
                }
                break;
        }
    }

    /**
     * Only action 0 is handled; flag is not read.
     */
    @Override
    public void onClick(MyPublishedObj myPublishedObj, int i, String flag) {
        switch (i) {
            case 0:
                showSetSortDialog(myPublishedObj);
                break;
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    /**
     * Paging and list references are reset before the base class tears down.
     */
    @Override
    public void onDestroy() {
        this.page = 1;
        this.fromJson = null;
        this.myPublishedAdapter = null;
        this.listMyPublishedObjs = null;
        super.onDestroy();
    }

    @Override
    public void onTouchUp(Boolean paramBoolean) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    /**
     * On page 1 the adapter is cleared first, so a refresh replaces the rows; later pages append.
     * Page 1 with 20 items followed by page 2 with 5 gives 25 rows. The refresh is ended whether
     * or not anything was added.
     */
    public void showMyPublishedInfo() {
        if (this.listMyPublishedObjs != null && this.listMyPublishedObjs.size() > 0) {
            if (this.page == 1) {
                if (this.myPublishedAdapter != null) {
                    if (this.myPublishedAdapter.getCount() > 0) {
                        this.myPublishedAdapter.clear();
                        this.myPublishedAdapter.notifyDataSetChanged();
                    }
                }
                this.loading = false;
            }
            this.myPublishedAdapter.addAll(this.listMyPublishedObjs);
            this.myPublishedAdapter.notifyDataSetChanged();
        }
        sendRefreshDone();
    }

    /**
     * Dialog fragment that edits one item's sort number. It is a public static nested class, so
     * the system can recreate it with the default constructor.
     */
    public static class SetSortDialog extends DialogFragment {
        private String collectionID;
        private String sort;
        public TextView txt_sort;

        /**
         * The values are kept in plain fields and in the fragment arguments, so they survive
         * recreation. setCancelable(false) also blocks the back key, so only the two buttons
         * close the dialog.
         */
        public static SetSortDialog newInstance(String collectionID,String sort) {
            SetSortDialog frag = new SetSortDialog();
            frag.collectionID=collectionID;
            frag.sort=sort;
            Bundle args = new Bundle();
            args.putString("collectionID", collectionID);
            args.putString("sort", sort);
            frag.setArguments(args);
            //采用该语句使点击外部的时候不会自动关闭弹出层
            frag.setCancelable(false);
            return frag;
        }

        /**
         * A recreated fragment starts with empty fields, so the values are reloaded from the
         * arguments. txt_sort is public because doPositiveClick reads the typed value from it.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (getArguments() != null) {
                this.collectionID = getArguments().getString("collectionID");
                this.sort = getArguments().getString("sort");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            View dialogView = inflater.inflate(R.layout.dialog_set_sort_my_published, null);
            txt_sort = (TextView) dialogView.findViewById(R.id.txt_sort);
            // Prefilled with the current sort and focused, so the user edits the existing number.
            txt_sort.setText(this.sort);
            txt_sort.requestFocus();//获取焦点

            builder.setView(dialogView).setTitle("为排序设置序号")
                    // Add action buttons
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Hands this exact instance to the activity before running its OK
                            // handling.
                            MyPublishedActivity activity = (MyPublishedActivity)getActivity();
                            activity.setSortDialog = SetSortDialog.this;
                            activity.doPositiveClick();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ((MyPublishedActivity)getActivity()).doNegativieClick();
                        }
                    });
            return builder.create();
        }

    }

}
