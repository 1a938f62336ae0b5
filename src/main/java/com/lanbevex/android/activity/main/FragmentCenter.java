/*
 * Builds the "me" page, which shows the user's profile, member diamond and check-in state, and
 * sends the check-in request. initData asks the server for user info (10031) and check-in info
 * (10080). onResume loads the cached user bean, or asks for login under code 10131, and then asks
 * for paid status (10035). Each server reply reaches notifyDataChanged under its request id and is
 * passed on as a UI message: 10031→5037, 10035→5074, 10080→5075, 10081→5076. handleUIMessage then
 * updates the views. The fields displayName, userID and photoUrl cache what is on screen, so
 * refreshUserInfo only rewrites views whose value changed.
 */
package com.lanbevex.android.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.center.CustomTraceActivity;
import com.lanbevex.android.activity.center.FavoriteActivity;
import com.lanbevex.android.activity.center.HistoryActivity;
import com.lanbevex.android.activity.center.InstructionsActivity;
import com.lanbevex.android.activity.center.SettingsActivity;
import com.lanbevex.android.activity.center.UserInfoActivity;
import com.lanbevex.android.activity.common.PhotosActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.context.activity.BaseFragment;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.utils.CustomClickListener;
import com.lanbevex.android.utils.ImageDownloadUtils;
import com.lanbevex.android.utils.RoundImageView;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.UrlUtils;

import org.json.JSONObject;

/**
 * @Description: 我的模块主页
 */
public class FragmentCenter extends BaseFragment{
    private static final String TAG = "ChuangYiPaoBu-" + FragmentCenter.class.getSimpleName();

    private RoundImageView iv_PhotoUrl;
    private TextView tv_DisplayName;
    private TextView tv_paodituid_text;
    private TextView tv_daka;
    private TextView tv_dakaInfo;
    private ImageView iv_diamond;
    /**
     * These three start empty, so the first refreshUserInfo call always writes every view. After
     * that, a view is only updated when the userBean value differs from the cached one.
     */
    private String photoUrl = "";
    private String displayName = "";
    private String userID = "";
    private String grade = "";
    private String integral = "";

    public FragmentCenter() {
        // Selects the fragment_center layout through the inherited layoutId field, before any view
        // is created.
        layoutId = R.layout.fragment_center;
    }

    /**
     * Sends the check-in request (10081), but only for paid users. The paid flag comes from
     * RunnerApplication, where the 10035 reply stores it. A non-paid user gets an alert and no
     * request is sent.
     */
    private void daka(){
        boolean isPayed = RunnerApplication.getIsPayedUser();
        if(!isPayed) {
            showAlert("非VIP会员不需要打卡");
            return;
        }

        // Without a network the button is left enabled and only a toast is shown, because no reply
        // will come to enable it again.
        if(RunnerApplication.isNetworkAvailable(getActivity())){
            showDefaultProgress();
            // The button stays disabled while the request is in flight so a second tap cannot send
            // it twice. It is enabled again by the 10081 error path or by the 5076 UI handler.
            tv_daka.setEnabled(false);
            RequestParams rp = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10081,
                    UrlUtils.formatUrl("user", "daka"), UrlUtils.encodeRP(rp),this);
        } else {
            showWarnToast("没有网络");
        }
    }

    /**
     * Fails silently when offline, unlike getUserInfo and daka. The paid flag and the diamond icon
     * then keep whatever state they had.
     */
    private void getUserIsPayed() {
        if(RunnerApplication.isNetworkAvailable(activity)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10035,
                    UrlUtils.formatUrl("user",
                            "getUserIsPayed"),
                    UrlUtils.encodeRP(rp), this);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText("我");
        setBackVisible(false);
        iv_diamond = (ImageView)contentLayout.findViewById(R.id.iv_diamond);
        tv_DisplayName = (TextView)contentLayout.findViewById(R.id.tv_DisplayName);
        tv_paodituid_text = (TextView)contentLayout.findViewById(R.id.tv_paodituid_text);
        tv_daka = (TextView)contentLayout.findViewById(R.id.tv_daka);
        tv_dakaInfo = (TextView)contentLayout.findViewById(R.id.tv_dakaInfo);

        iv_PhotoUrl = (RoundImageView)contentLayout.findViewById(R.id.iv_PhotoUrl);
        iv_PhotoUrl.setType(0);
        // Each row uses CustomClickListener with an empty onFastClick, so only onSingleClick opens
        // the target screen.
        contentLayout.findViewById(R.id.l_center).setOnClickListener(new CustomClickListener() {

            @Override
            protected void onSingleClick() {
                // Request code 7004 is sent here, but onActivityResult switches on resultCode. The
                // profile refresh therefore runs only when UserInfoActivity returns result code
                // 7004.
                startActivityForResult(new Intent(getActivity(), UserInfoActivity.class),
                        7004);//跳转到个人信息界面
            }

            @Override
            protected void onFastClick() {
            }
        });

        contentLayout.findViewById(R.id.r_history_run).setOnClickListener(new CustomClickListener() {

            @Override
            protected void onSingleClick() {
                startActivity(new Intent(getActivity(),
                        HistoryActivity.class));
            }

            @Override
            protected void onFastClick() {
            }
        });

        contentLayout.findViewById(R.id.rl_publish_trace).setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                Intent intent = new Intent(activity, InstructionsActivity.class);
                intent.putExtra("type","publishAttention");
                startActivity(intent);
            }

            @Override
            protected void onFastClick() {
            }
        });
        contentLayout.findViewById(R.id.rl_publish_play_for_design).setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                startActivity(new Intent(activity, PhotosActivity.class));
            }

            @Override
            protected void onFastClick() {
            }
        });
        contentLayout.findViewById(R.id.rl_favorite_playground).setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                startActivity(new Intent(getActivity(), FavoriteActivity.class));
            }

            @Override
            protected void onFastClick() {
            }
        });
        contentLayout.findViewById(R.id.r_custom_map_trace).setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                // The map and playground rows open the same CustomTraceActivity and differ only in
                // the "type" extra: "map" here, "playground" below.
                startActivity(new Intent(getActivity(), CustomTraceActivity.class).putExtra("type","map"));
            }

            @Override
            protected void onFastClick() {
            }
        });
        contentLayout.findViewById(R.id.r_custom_playground_trace).setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                startActivity(new Intent(getActivity(), CustomTraceActivity.class).putExtra("type","playground"));
            }

            @Override
            protected void onFastClick() {
            }
        });
        // 打卡
        tv_daka.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                daka();
            }

            @Override
            protected void onFastClick() {
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The profile and check-in state are fetched once, at data setup. onResume only refreshes
        // from the cached bean and asks again for paid status.
        getUserInfo();
    }

    /**
     * Needs a non-null userBean, because each branch calls its getters. onResume and the 10131
     * result path check for null before calling this. Example: the cached displayName is "" and
     * userBean returns "Ann", so the text is written; a second call with "Ann" skips that view.
     */
    void refreshUserInfo(){
        if(StringUtils.isEmpty(displayName) || !userBean.getDisplayName().equals(displayName)) {
            displayName = userBean.getDisplayName();
            tv_DisplayName.setText(displayName);
        }
        if(StringUtils.isEmpty(userID) ||!userBean.getUserID().equals(userID)) {
            userID = userBean.getUserID();
            tv_paodituid_text.setText("跑者ID: " + userID);
        }
        if(StringUtils.isEmpty(photoUrl) || !userBean.getPhotoUrl().equals(photoUrl)) {
            photoUrl = userBean.getPhotoUrl();
            // The head image is only downloaded when online, but photoUrl above is already set to
            // the new value either way.
            if (RunnerApplication.isNetworkAvailable(getContext())) {
                ImageDownloadUtils.getInstance().downloadHead(iv_PhotoUrl,photoUrl,R.drawable.head_default);
            }
        }
    }

    // 获取用户信息
    public void getUserInfo() {
        if(RunnerApplication.isNetworkAvailable(getActivity())){
            // Both requests below are built from the same RequestParams, so the check-in request
            // also carries timeStamp.
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("timeStamp","0");
            httpClient.postRequest(10031,
                    UrlUtils.formatUrl("user",
                            "getUserInfo"), UrlUtils.encodeRP(rp),this);

            httpClient.postRequest(10080,
                    UrlUtils.formatUrl("user",
                            "getDakaInfo"), UrlUtils.encodeRP(rp),this);
        } else {
            showWarnToast("没有网络");
        }
    }

    @Override
    public int handleErrorMessage(int what, Object obj) {
        // Any failed request closes the progress dialog. Only the check-in request also needs its
        // button back.
        hideProgress();
        // 10081 is the daka request. On failure the button is enabled again so the user can retry.
        if (what == 10081) {
            tv_daka.setEnabled(true);
        }
        return super.handleErrorMessage(what, obj);
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        if (msg.what != 8021) hideProgress(); // 8021 is the hiding itself: answering it again never ends
        switch (msg.what) {
            case 5037:
                // 保存用户信息
                userBean = gson.fromJson(msg.obj.toString(), UserBean.class);
                RunnerApplication.setUserBean(userBean);
                refreshUserInfo();
                break;
            case 5074:
                // 按会员等级显示钻石图标
                int grade = Integer.parseInt(msg.obj.toString());
                if (grade == 1) {
                    iv_diamond.setImageDrawable(getResources().getDrawable(R.drawable.diamond_red));
                } else if (grade == 2) {
                    iv_diamond.setImageDrawable(getResources().getDrawable(R.drawable.diamond_blue));
                } else if (grade == 3) {
                    iv_diamond.setImageDrawable(getResources().getDrawable(R.drawable.diamond_yellow));
                }

                iv_diamond.setVisibility(View.VISIBLE);

                break;
            case 5075:{
                JSONObject dakaInfo = (JSONObject)msg.obj;
                // optInt returns 0 when "Today" is missing, so a reply without that key leaves the
                // button enabled.
                int today = dakaInfo.optInt("Today");
                if(today == 1) {  //0: 可以打卡，  1：已经打卡
                    tv_daka.setText("已打卡");
                    tv_daka.setEnabled(false);
                } else {
                    tv_daka.setEnabled(true);
                }

                // A count of 0 or less leaves the streak text as it was. Example: Count 5 gives
                // "已连续打卡 5天".
                int count = dakaInfo.optInt("Count");
                if(count > 0) {
                    tv_dakaInfo.setText(String.format("已连续打卡 %d天", count));
                }
            }
                break;
            case 5076:{
                // Enabled first so that every status except 0 leaves the button usable. Status 0
                // disables it again below, and a status outside 0–3 shows no alert at all.
                tv_daka.setEnabled(true);
                JSONObject dakaInfo = (JSONObject)msg.obj;
                int res = dakaInfo.optInt("Status");
                int count = dakaInfo.optInt("Count");
                if (res == 0) {
                    tv_daka.setText("已打卡");
                    tv_daka.setEnabled(false);
                    if(count > 0) {
                        tv_dakaInfo.setText(String.format("已连续打卡 %d天", count));
                    }
                    showAlert("打卡成功");
                } else if (res == 1) {
                    showAlert("今日已打过卡了");
                } else if (res == 2) {
                    showAlert("没有找到今日的跑步记录");
                } else if (res == 3) {
                    showAlert("打卡失败，请反馈该问题");
                }
            }
                break;
        }
        super.handleUIMessage(msg);
    }

    @Override
    public void notifyDataChanged(int what, JSONObject jsonObj) {
        hideProgress();
        // 数据映射，从网络中获取到的数据到UI（出错不处理）
        JSONObject result = jsonObj.optJSONObject("result");
        JSONObject data = null;
        switch (what) {
            case 10031:
                // Passed as a string through the (int, String) form of sendUIMessage; case 5074
                // reads it back with toString.
                sendUIMessage(5037, result.optString("data"));
                break;
            case 10035:
                data = result.optJSONObject("data");
                int status = data.optInt("Status");  // 0:已付费用户；其它为未付费用户
                // Only Status 0 counts as paid. For other users no 5074 message is sent, so the
                // diamond view is not touched.
                RunnerApplication.setIsPayedUser(status==0?true:false);
                if(status == 0) {
                      int runningGrade = data.optInt("Grade");
                      RunnerApplication.setIsPayedUserGrade(runningGrade);
                      sendUIMessage(5074, runningGrade+"");
                }
                break;
            case 10080:
                data = result.optJSONObject("data");
                // The data object is carried in msg.obj, and the 5075 handler casts it back to
                // JSONObject. The string form used for 10031 would not allow that cast.
                Message msg = Message.obtain();
                msg.what = 5075;
                msg.obj = data;
                sendUIMessage(msg);
                break;
            case 10081:
                data = result.optJSONObject("data");
                Message msg1 = Message.obtain();
                msg1.what = 5076; // 打卡
                msg1.obj = data;
                sendUIMessage(msg1);
                break;
        }
        super.notifyDataChanged(what, jsonObj);
    }

    @Override
    protected void onTopRightClick(View v) {
        // The top-right title button opens settings with startActivity on the host activity, so no
        // result comes back here.
        activity.startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode. 7004 refreshes from the userBean already cached here; 10131
        // reloads it from the application first.
        switch (resultCode) {
            // 在个人信息界面返回页面时,刷新个人信息界面
            case 7004:
                refreshUserInfo();
                break;

            case 10126:
                // Result code 10126 only shows a toast; the profile is not reloaded.
                showSuccessToast("申请成功，等待审核");
                break;

            case 10131:
                // The bean is taken from RunnerApplication here, because a login started from
                // onResume updates the application-wide bean rather than this fragment's.
                userBean = RunnerApplication.getUserBean();
                if (userBean != null) {
                    refreshUserInfo();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the white status bar before the base class builds the view.
        setStatusBarColor4(Color.WHITE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // 检测是否登录， 如果否，请勾登录窗口.
        userBean = RunnerApplication.getUserBean();
        if (userBean == null) {
            // 10131 is the same code that onActivityResult treats as "reload the user bean from
            // the application and refresh".
            checkLoginRequired(10131);
        } else {
            refreshUserInfo();
        }
        // Runs on every resume whether or not the user is logged in, so the paid flag that daka
        // checks follows the latest server answer.
        getUserIsPayed();
    }
}
