/*
 * Shows the comments of one collection in two parts: a ranking block in the list header and a
 * paged list of comments below it. initData posts request 10103 with the current page.
 * notifyDataChanged fills the ranking adapter on page 1 only and appends each page to the main
 * adapter, and the parsers report to uiHandler, which updates the views. Likes go out as request
 * 10011 and are paired with their replies through the pendingLikes queue. The add-comment buttons
 * open AddCommentActivity, and its 5001 result triggers a refresh.
 */
package com.lanbevex.android.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.adapter.CommentAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListFragment;
import com.lanbevex.android.model.CommentBean;
import com.lanbevex.android.utils.LinearLayoutForListView;
import com.lanbevex.android.utils.UrlUtils;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentFragment extends BaseListFragment<CommentBean> implements CommentAdapter.OnClickZanListener {

    public CommentFragment() {
        super();
        layoutId = R.layout.comment_lay;
    }


    /**
     * Feeds the ranking block in the header; it is bound into a LinearLayoutForListView rather
     * than the ListView.
     */
    private CommentAdapter commentRankingAdapter = null;


    /**
     * Main paged list adapter, created in createAdapter and handed to the base list.
     */
    private CommentAdapter commentAdapter = null;

    private String collectionID;
    /**
     * Position of the last liked row; set in onClick and reset to -1 once a like reply is handled.
     */
    private int selectedPosition = -1;
    /**
     * FIFO of comments whose like request is in flight; each success or error reply removes one
     * entry, so replies are matched in the order the requests were sent.
     */
    private final Queue<CommentBean> pendingLikes = new LinkedList<CommentBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // collectionID comes from the host activity's Intent and is sent with every list, like and
        // add-comment request.
        collectionID = getActivity().getIntent().getStringExtra("collectionID");
        commentRankingAdapter = new CommentAdapter(getActivity());
        commentRankingAdapter.setOnClickZanListener(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // The ranking layout is inflated with the list as parent only for layout params, not
        // attached, then added as a ListView header so it scrolls with the comments.
        View headView = getActivity().getLayoutInflater().inflate(R.layout.layout_comment_ranking, listView, false);
        headView.setLayoutParams(lp);
        ((ListView) listView.getRefreshableView()).addHeaderView(headView);

        rootView.findViewById(R.id.iv_comment_ranking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-comment screen only when a user is signed in; it uses request code
                // 1000, and the result is handled in onActivityResult.
                if (null != RunnerApplication.getUserBean()) {

                    startActivityForResult(
                            new Intent(getActivity(), AddCommentActivity.class).putExtra("collectionID", collectionID)
                            , 1000);
                }
            }
        });

        rootView.findViewById(R.id.iv_comment_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action as the ranking button, so either header button leads to
                // AddCommentActivity.
                if (null != RunnerApplication.getUserBean()) {

                    startActivityForResult(
                            new Intent(getActivity(), AddCommentActivity.class).putExtra("collectionID", collectionID)
                            , 1000);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.isEmpty()) {


                }
            }
        });

    }

    @Override
    protected BaseListAdapter<CommentBean> createAdapter() {
        commentAdapter = new CommentAdapter(getActivity());
        commentAdapter.setOnClickZanListener(this);
        return commentAdapter;
    }

    @Override
    protected void initData() {
        // page and pageSize come from the base list; the reply arrives in notifyDataChanged under
        // 10103.
        if (RunnerApplication.isNetworkAvailable(getContext())) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("collectionID", collectionID);
            rp.put("startPage", page);
            rp.put("pageNum", pageSize);
            httpClient.postRequest(10103, UrlUtils.formatUrl("trace", "getCommentInfo"), UrlUtils.encodeRP(rp), this);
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
        // Calls initData after the base reload so the current page is fetched again.
        super.reload();
        initData();
    }

    private void parseJsonForCommentList(JSONArray array) {
        if (null != array) {
            // On page 1 the old rows are dropped, so a refresh replaces the list while later pages
            // append to it.
            if (1 == page)
                commentAdapter.clear();
            Type type = new TypeToken<List<CommentBean>>() {
            }.getType();
            List<CommentBean> objs = gson.fromJson(array.toString(), type);
            if (null != objs && !objs.isEmpty()) {
                int count = objs.size();
                for (int i = 0; i < count; i++) {
                    commentAdapter.add(objs.get(i));
                }
                // Message 3 hides the no-comments text and redraws the list; an empty page sends 2
                // instead, which shows that text.
                uiHandler.sendEmptyMessage(3);
            } else {
                uiHandler.sendEmptyMessage(2);
            }
            onLoadCompleted();
        }
        loading = false;

    }

    private void parseJsonForCommentRankingList(JSONArray array) {
        if (null != array) {
            Type type = new TypeToken<List<CommentBean>>() {
            }.getType();
            List<CommentBean> objs = gson.fromJson(array.toString(), type);
            if (null != objs && !objs.isEmpty()) {
                int count = objs.size();
                // Earlier ranking rows are removed so a refresh does not stack them; an empty
                // ranking keeps the old rows but sends message 1, which hides the ranking view.
                if (commentRankingAdapter.getCount() > 0) {
                    commentRankingAdapter.clear();
                }
                for (int i = 0; i < count; i++) {
                    commentRankingAdapter.add(objs.get(i));
                }
                uiHandler.sendEmptyMessage(4);
            } else {
                uiHandler.sendEmptyMessage(1);
            }
        }
    }

    // 0: like done, 1/2: no ranking/new comments, 3: refresh list, 4: show ranking
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // likeCount is stored as a string: "7" becomes "8". The liked bean is taken from
                // the pending queue filled in onClick, and selectedPosition is reset to -1 afterwards.
                CommentBean liked = pendingLikes.poll();
                if (null != liked) {
                    int count = Integer.valueOf(liked.getLikeCount()) + 1;
                    liked.setLikeCount("" + count);
                    liked.setIsLiked("1");
                }
                commentAdapter.notifyDataSetChanged();
                // The ranking rows are views made once by setAdapter, so they are bound again.
                if (commentRankingAdapter.getCount() > 0) {
                    uiHandler.sendEmptyMessage(4);
                }
                selectedPosition = -1;
            } else if (msg.what == 1) {
                showNoCommentRankingData();
            } else if (msg.what == 2) {
                showNoCommentNewData();
            } else if (msg.what == 3) {
                rootView.findViewById(R.id.tv_comment_new_NoSour).setVisibility(View.GONE);
                commentAdapter.notifyDataSetChanged();
            } else if (msg.what == 4) {
                // removeAllViews clears the rows of any earlier binding before setAdapter builds
                // them again from commentRankingAdapter.
                LinearLayoutForListView llv = (LinearLayoutForListView) rootView.findViewById(R.id.lv_comment_ranking);
                rootView.findViewById(R.id.tv_comment_ranking_NoSour).setVisibility(View.GONE);
                llv.setVisibility(View.VISIBLE);
                llv.removeAllViews();
                llv.setAdapter(commentRankingAdapter);
            }
        }
    };

    private void showNoCommentRankingData() {
        rootView.findViewById(R.id.tv_comment_ranking_NoSour).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.lv_comment_ranking).setVisibility(View.GONE);

    }


    private void showNoCommentNewData() {
        rootView.findViewById(R.id.tv_comment_new_NoSour).setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyDataChanged(int request, JSONObject response) {
        super.notifyDataChanged(request, response);
        switch (request) {
            case 10103: {
                JSONObject result = response.optJSONObject("result");
                JSONObject jsonData = result.optJSONObject("data");
                // These two fields hold page numbers from TotalPage and CurPage here, not row
                // counts.
                totalCount = jsonData.optInt("TotalPage");
                loadedCount = jsonData.optInt("CurPage");
                if (null != jsonData.optJSONArray("CommentRanking")) {
                    // The ranking is parsed only for page 1, so loading later pages leaves the
                    // header unchanged.
                    if (1 == page) {
                        parseJsonForCommentRankingList(jsonData.optJSONArray("CommentRanking"));
                    }
                }
                if (null != jsonData.optJSONArray("Comment")) {
                    parseJsonForCommentList(jsonData.optJSONArray("Comment"));
                }
                break;
            }
            case 10011: {
                // A like succeeded; message 0 updates the comment at the head of pendingLikes.
                uiHandler.sendEmptyMessage(0);
                break;
            }

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == 1001) {
            return;
        }
        if (requestCode == 5001 && resultCode == 5001) {
            refresh();
        }
        // AddCommentActivity sets result 5001 after a successful post, so the list is refreshed to
        // include the new comment.
        switch (resultCode) {
            case 5001:
                refresh();
                break;
        }

    }

    @Override
    public void onClick(CommentBean commentBean, int position) {
        // Aborts when login(0) returns true. The comment is queued so message 0 can update the
        // right row.
        if (RunnerApplication.getContext().login(0)) {
            return;
        }
        selectedPosition = position;
        pendingLikes.add(commentBean);
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("collectionID", collectionID);
        // Reads the token and ID from getUserBean(), which must be non-null at this point; the
        // comment ID picks the row being liked.
        rp.put("authonToken", RunnerApplication.getUserBean().getAuthonToken());
        rp.put("userID", RunnerApplication.getUserBean().getUserID());
        rp.put("commentID", commentBean.getID());
        httpClient.postRequest(10011, UrlUtils.formatUrl("user", "likeComment"), UrlUtils.encodeRP(rp), this);
    }

    @Override
    public int handleErrorMessage(int requestCode, Object obj) {
        // A refused or failed like (e.g. "您已经赞过了") leaves the queue too, so the next reply
        // updates its own comment.
        if (requestCode == 10011) {
            pendingLikes.poll();
        }
        return super.handleErrorMessage(requestCode, obj);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check covers calls made before createAdapter has run; a page with no rows is
        // reloaded each time it becomes visible.
        if (isVisibleToUser && commentAdapter != null && commentAdapter.getCount() == 0) {
            reload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
