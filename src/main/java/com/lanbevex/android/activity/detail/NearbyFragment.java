/*
 * Shows a paged list of nearby entries for one collection, with a ranking list in the list header,
 * and lets the user like entries and open a photo upload. initData posts request 10103.
 * notifyDataChanged fills the ranking adapter only on page 1 and the main adapter on every page,
 * and both parse methods pass view updates to nearbyHandler by message code. A like queues its
 * bean in clickBeans and posts request 10010. Each success polls the queue and bumps that bean's
 * count, and each 10010 error polls it too, so the queue and the replies must stay in step.
 */
package com.lanbevex.android.activity.detail;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.adapter.NearbyAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListFragment;
import com.lanbevex.android.model.NearbyBean;
import com.lanbevex.android.photo.activity.UploadPicActivity;
import com.lanbevex.android.utils.LinearLayoutForListView;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the like listener for both adapters, so a like from a ranking row and one from a list
 * row take the same path.
 */
public class NearbyFragment extends BaseListFragment<NearbyBean> implements NearbyAdapter.OnClickZanListener {

    /**
     * Read from the activity's intent in initViews and sent with the page, like and upload
     * requests.
     */
    private String collectionID = "";
    /**
     * Feeds the ranking rows inside the list header; those rows are built by
     * LinearLayoutForListView, not by the ListView itself.
     */
    private NearbyAdapter nearbyRankingAdapter = null;
    /**
     * Set by createAdapter and holds the paged nearby rows; null until then, which
     * setUserVisibleHint checks.
     */
    private NearbyAdapter nearbyAdapter = null;
    /**
     * Liked beans waiting for a 10010 reply, oldest first: added in onClick, polled once per
     * success in nearbyHandler and once per failure in handleErrorMessage.
     */
    private final LinkedList<NearbyBean> clickBeans = new LinkedList<NearbyBean>();

    public NearbyFragment() {
        layoutId = R.layout.nearby_lay;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Bundle bundle = getActivity().getIntent().getExtras();
        // Bundle.getString gives null when the intent has no collectionID extra, and that null is
        // then sent with each request.
        collectionID = bundle.getString("collectionID");

        // 附近排行
        nearbyRankingAdapter = new NearbyAdapter(getActivity());
        // The ranking adapter reports likes to this fragment as well.
        nearbyRankingAdapter.setOnClickZanListener(this);
        android.widget.AbsListView.LayoutParams param = new android.widget.AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated against listView for its layout parameters but not attached to it. It then
        // gets AbsListView parameters because it is added as a list header.
        View headView = getActivity().getLayoutInflater().inflate(R.layout.layout_nearby_ranking, listView, false);
        headView.setLayoutParams(param);
        ((ListView) listView.getRefreshableView()).addHeaderView(headView);

        // Without CAMERA permission the tap only asks for it (request code 89) and starts nothing,
        // so the user must tap again once it is granted; with it, UploadPicActivity starts only
        // when checkLoginRequired(10105) returns false.
        rootView.findViewById(R.id.iv_camera_ranking).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!RunnerUtils.getPermissionGranted(getFrameContext(), Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 89);
                } else {
                    if (!checkLoginRequired(10105)) {
                        // Request code 1000 is matched in onActivityResult, which refreshes when
                        // the upload also returns result code 1000.
                        startActivityForResult(new Intent(getActivity(), UploadPicActivity.class).putExtra("collectionID", collectionID),
                                1000);
                    }
                }
            }
        });
        // Runs the same steps as the ranking camera button; change the two together.
        rootView.findViewById(R.id.iv_camera_new).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!RunnerUtils.getPermissionGranted(getFrameContext(), Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 89);
                } else {
                    if (!checkLoginRequired(10105)) {
                        startActivityForResult(new Intent(getActivity(), UploadPicActivity.class).putExtra("collectionID", collectionID),
                                1000);
                    }
                }
            }
        });

        // 设置item监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns before getItem when no nearby rows are loaded.
                if (nearbyAdapter.isEmpty()) {
                    return;
                }
                // parent.getAdapter() counts the header row added above, so position 0 is the
                // header and nearby rows start at position 1.
                NearbyBean bean = (NearbyBean) parent.getAdapter().getItem(position);
            }
        });
    }

    @Override
    protected BaseListAdapter<NearbyBean> createAdapter() {
        // Kept in a field as well as returned, because the handler and the parse methods call it
        // directly.
        nearbyAdapter = new NearbyAdapter(getActivity());
        nearbyAdapter.setOnClickZanListener(this);
        return nearbyAdapter;
    }

    @Override
    protected void initData() {
        // Without a network only a toast is shown and no request is sent.
        if (RunnerApplication.isNetworkAvailable(getContext())) {
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("collectionID", collectionID);
            // For example, page 2 with pageSize 10 is sent as startPage=2 and pageNum=10.
            params.put("startPage", this.page);
            params.put("pageNum", this.pageSize);
            // The reply arrives in notifyDataChanged under the same code, 10103.
            httpClient.postRequest(10103, UrlUtils.formatUrl("trace", "getNearbyInfo"), UrlUtils.encodeRP(params),
                    this);
        } else {
            showToast("没有网络");
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
    }

    @Override
    protected void loadNextPage() {
        super.loadNextPage();
    }

    @Override
    protected void reload() {
        super.reload();
        // initData runs after super.reload, so the request reads the page as reload leaves it.
        initData();
    }

    @Override
    public void notifyDataChanged(int flag, JSONObject jsonObject) {
        super.notifyDataChanged(flag, jsonObject);
        switch (flag) {
            // A like succeeded; the bean update itself runs on nearbyHandler.
            case 10010:
                nearbyHandler.sendEmptyMessage(0);
                break;
            case 10103:
                JSONObject dataObj = jsonObject.optJSONObject("result").optJSONObject("data");
                // The reply's page counters go into the inherited totalCount and loadedCount
                // fields.
                totalCount = dataObj.optInt("TotalPage");
                loadedCount = dataObj.optInt("CurPage");
                JSONArray NearbyRankingArray = dataObj.optJSONArray("NearbyRanking");
                // The ranking is replaced only on the first page, so later pages leave the header
                // as it was.
                if (NearbyRankingArray != null && this.page == 1) {
                    parseJsonForNearbyRankingList(NearbyRankingArray);
                }
                JSONArray NearbyArray = dataObj.optJSONArray("Nearby");
                // When the reply has no Nearby array, this class neither changes the rows nor
                // clears loading.
                if (NearbyArray != null) {
                    parseJsonForNearbyList(NearbyArray);
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1000; any other result, such as a cancelled upload, leaves the list
        // as it is.
        if (requestCode == 1000 && resultCode == 1000) {
            // 刷新数据
            refresh();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the fragment. Codes: 0 like done, 1 no ranking, 2 no nearby rows, 3 rows added, 4
     * rebuild ranking rows.
     */
    Handler nearbyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Takes the oldest pending like, so each reply is matched to the like sent
                // earliest among those still waiting.
                NearbyBean clickBean = clickBeans.poll();
                if (clickBean != null) {
                    // The count is kept as a string: "7" becomes 8 and is stored back as "8". A
                    // non-numeric count makes Integer.valueOf throw NumberFormatException.
                    int curCount = Integer.valueOf(clickBean.getLikeCount()) + 1;
                    clickBean.setLikeCount(curCount + "");
                    clickBean.setIsLiked("1");
                    // The ranking rows are views made once by setAdapter, so they are bound again.
                    if (nearbyRankingAdapter.getCount() > 0) {
                        sendEmptyMessage(4);
                    }
                }
                // Runs even when the queue was empty, so the list redraws either way.
                nearbyAdapter.notifyDataSetChanged();
                clickPosition = -1;
            } else if (msg.what == 1) {
                showNoNearbyRankingData();
            } else if (msg.what == 2) {
                showNoNearbyNewData();
            } else if (msg.what == 3) {
                // Hides the empty message now that rows exist.
                rootView.findViewById(R.id.tv_nearby_new_NoSour).setVisibility(View.GONE);
                nearbyAdapter.notifyDataSetChanged();
            } else if (msg.what == 4) {
                LinearLayoutForListView linearLayoutForListView = (LinearLayoutForListView) rootView.findViewById(R.id.lv_nearby_ranking);
                // Clears the current child views before setAdapter builds rows from
                // nearbyRankingAdapter.
                linearLayoutForListView.removeAllViews();
                linearLayoutForListView.setAdapter(nearbyRankingAdapter);
                rootView.findViewById(R.id.tv_nearby_ranking_NoSour).setVisibility(View.GONE);
                linearLayoutForListView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Page 1 clears the rows so a refresh replaces them, and later pages append. An empty page
     * shows the empty message through code 2 but keeps rows already loaded.
     */
    private void parseJsonForNearbyList(JSONArray jsonArray) {
        if (jsonArray != null) {
            if (this.page == 1) {
                nearbyAdapter.clear();
            }
            Type listType = new TypeToken<List<NearbyBean>>() {
            }.getType();
            // The TypeToken's type lets Gson build NearbyBean elements rather than untyped maps.
            List<NearbyBean> nearbyList = (List<NearbyBean>) gson.fromJson(jsonArray.toString(), listType);
            if (nearbyList != null && !nearbyList.isEmpty()) {
                int size = nearbyList.size();
                for (int i = 0; i < size; i++) {
                    ((BaseListAdapter<NearbyBean>) adapter).add(nearbyList.get(i));
                }
                nearbyHandler.sendEmptyMessage(3);
            } else {
                nearbyHandler.sendEmptyMessage(2);
            }
            onLoadCompleted();
        }
        // onLoadCompleted runs only for a non-null array, while loading is cleared in every case.
        loading = false;
    }

    /**
     * Replaces the ranking only when the reply has entries. An empty reply hides the ranking
     * container through code 1 but leaves the old entries in the adapter.
     */
    private void parseJsonForNearbyRankingList(JSONArray jsonArray) {
        if (jsonArray != null) {
            Type listType = new TypeToken<List<NearbyBean>>() {
            }.getType();
            List<NearbyBean> collectionList = (List<NearbyBean>) gson.fromJson(jsonArray.toString(), listType);
            if (collectionList != null && !collectionList.isEmpty()) {
                int size = collectionList.size();
                if (nearbyRankingAdapter.getCount() > 0) {
                    nearbyRankingAdapter.clear();
                }
                for (int i = 0; i < size; i++) {
                    nearbyRankingAdapter.add(collectionList.get(i));
                }
                nearbyHandler.sendEmptyMessage(4);
            } else {
                nearbyHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reloads when the page becomes visible with no rows yet; the null check covers calls
            // made before createAdapter has run.
            if (nearbyAdapter != null && nearbyAdapter.getCount() == 0) {
                reload();
            }
        }
    }

    @Override
    public int handleErrorMessage(int requestCode, Object obj) {
        // A refused or failed like leaves the queue too, so the next reply updates its own entry.
        if (requestCode == 10010) {
            clickBeans.poll();
        }
        return super.handleErrorMessage(requestCode, obj);
    }

    @Override
    public void onClick(NearbyBean nearbyBean, int position) {
        // When login(0) returns true, the like stops before anything is queued or sent.
        if (RunnerApplication.getContext().login(0)) {
            return;
        }
        // Queued so the handler can update this entry of the adapter it came from when its 10010
        // response arrives.
        clickPosition = position;
        clickBeans.add(nearbyBean);
        RequestParams params = UrlUtils.putSaveParam(null);
        params.put("collectionID", collectionID);
        // The user's token and ID are sent with each like.
        params.put("authonToken", RunnerApplication.getUserBean().getAuthonToken());
        params.put("userID", RunnerApplication.getUserBean().getUserID());
        params.put("nearbyID", nearbyBean.getID());
        httpClient.postRequest(10010, UrlUtils.formatUrl("user", "likeNearby"), UrlUtils.encodeRP(params),
                this);
    }

    /**
     * Shows the ranking's empty message and hides its row container; code 4 reverses both.
     */
    private void showNoNearbyRankingData() {
        rootView.findViewById(R.id.tv_nearby_ranking_NoSour).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.lv_nearby_ranking).setVisibility(View.GONE);
    }

    /**
     * Only shows the message; code 3 hides it again once rows arrive.
     */
    private void showNoNearbyNewData() {
        rootView.findViewById(R.id.tv_nearby_new_NoSour).setVisibility(View.VISIBLE);
    }
}
