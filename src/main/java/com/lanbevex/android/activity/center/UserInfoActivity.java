/*
 * Shows the signed-in runner's profile and account state, and turns taps on its rows into dialogs,
 * server requests or other screens. Each resume posts an account-info request (controller 10076).
 * Replies arrive in notifyDataChanged, which either passes the data object to the UI thread as a
 * message (5071 for account info, 5073 for an invitation code) or opens a screen directly (10017
 * for latest run history, 10039 for trace type). handleUIMessage copies membership status, grade,
 * invitation code, dates and balances into fields. The click handlers read those fields to pick
 * between a dialog, a request or the VIP prompt, while updateUI fills profile text from userBean.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.common.SaleRunnerBeansActivity;
import com.lanbevex.android.activity.map.PlaygroundRunActivity;
import com.lanbevex.android.activity.map.RecordMainActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.ImageDownloadUtils;
import com.lanbevex.android.utils.RoundImageView;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen whose membership and money fields start at defaults and are only filled once a
 * 10076 reply has been handled, so taps made before that reply see the defaults.
 */
public class UserInfoActivity extends BaseRunnerActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "ChuangYiPaoBu-" + UserInfoActivity.class.getSimpleName();
    private LinearLayout ll_account;
    private LinearLayout ll_runner_bean;
    private RoundImageView iv_PhotoUrl;
    private ImageView iv_diamond;
    private TextView tv_userinfo_DisplayName, tv_age, tv_hobby1,
            tv_hobby2, tv_hobby3, tv_signature, tv_latest_run,
            tv_latest_trace, tv_invitation_code, tv_member_deadline, tv_account, tv_runner_bean;
    private RelativeLayout r_history_run, r_history_trace,
            r_invitation_code, r_member_deadline;

    /**
     * Account status from the server; 1 to 4 each get their own label in handleUIMessage, and any
     * other value is treated as an active membership.
     */
    private int status = 0;
    /**
     * Membership end date, set only in the active-member branch; while it stays empty, the
     * invitation-code and deadline taps show no date dialog.
     */
    private String finishedDate = "";
    private String invitationCode = "";
    private int grade = 0;
    private String validateDate = "";
    /**
     * Also forced to 0 when the server returns an empty invitation code, without reading the
     * server's flag.
     */
    private int isValidInvitationCode = 0;   // 1为有效。其余均无效。
    /**
     * Discount amount shown in the invitation alert through a %d format, so it is kept as a whole
     * number.
     */
    private int savedMoney = 0;
    /**
     * Balance in yuan, derived from the server's TotalMoney divided by 100.0; getMoney compares it
     * against 0 and 100.
     */
    private double totalMoney = 0;
    private int beans = 0;
    /**
     * Filled from the EffectiveDate key of each account-info reply.
     */
    private String beansEffectiveDate;

    public UserInfoActivity() {
        // Assigned in the constructor so the value is already in place when the inherited onCreate
        // runs.
        layoutId = R.layout.user_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest one instead of the
        // intent that first started the screen.
        setIntent(intent);
        // onResume will be called next
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes only when the result code is 10014, the same number passed as request code
        // when the edit screen is opened; any other result leaves the shown profile unchanged.
        if (resultCode == 10014) {// 返回的结果
            updateUI();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
        // Fetched on every resume, not just on creation, so membership or balance changes made on
        // screens opened from here appear when the user returns.
        getAccountInfo();
    }

    @Override
    protected void initView() {
        super.initView();
        // 更改界面标题文字
        setTitleText("个人资料");

        iv_PhotoUrl = (RoundImageView) findViewById(R.id.iv_PhotoUrl);
        iv_PhotoUrl.setType(0);// 设置成圆型
        iv_diamond = (ImageView) findViewById(R.id.iv_diamond);
        tv_userinfo_DisplayName = (TextView) findViewById(R.id.tv_userinfo_DisplayName);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_hobby1 = (TextView) findViewById(R.id.tv_hobby1);
        tv_hobby2 = (TextView) findViewById(R.id.tv_hobby2);
        tv_hobby3 = (TextView) findViewById(R.id.tv_hobby3);
        tv_signature = (TextView) findViewById(R.id.tv_signature);
        tv_latest_run = (TextView) findViewById(R.id.tv_latest_run);
        tv_latest_trace = (TextView) findViewById(R.id.tv_latest_trace);

        tv_invitation_code = (TextView) findViewById(R.id.tv_invitation_code);
        tv_member_deadline = (TextView) findViewById(R.id.tv_member_deadline);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_runner_bean = (TextView) findViewById(R.id.tv_runner_bean);

        r_history_run = (RelativeLayout) findViewById(R.id.r_history_run);
        r_history_trace = (RelativeLayout) findViewById(R.id.r_history_trace);
        r_invitation_code = (RelativeLayout) findViewById(R.id.r_invitation_code);
        r_member_deadline = (RelativeLayout) findViewById(R.id.r_member_deadline);
        ll_account = (LinearLayout) findViewById(R.id.ll_account);
        ll_runner_bean = (LinearLayout) findViewById(R.id.ll_runner_bean);

        // 需要加载数据
        updateUI();

        // 绑定事件
        contentLayout.findViewById(R.id.rl_my_application).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserInfoActivity.this,
                                MyApplicationActivity.class));
                    }
                });

        contentLayout.findViewById(R.id.rl_published_trace).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserInfoActivity.this,
                                MyPublishedActivity.class));
                    }
                });

        r_history_run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLatestHistory();
            }
        });

        r_history_trace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTraceActivity();
            }
        });

        r_invitation_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateInvitationCode();
            }
        });

        r_member_deadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMemberDeadline();
            }
        });

        ll_runner_bean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRunnerBeans();
            }
        });


        ll_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMoney();
            }
        });
    }

    private void updateUI() {
        // Without a network the avatar is not requested, and the view keeps whatever image it
        // already had.
        if (RunnerApplication.isNetworkAvailable(this)) {// 有网络
            // 下载头像
            ImageDownloadUtils.getInstance().downloadHead(iv_PhotoUrl,
                    userBean.getPhotoUrl(), R.drawable.head_default);
        }
        // 昵称
        tv_userinfo_DisplayName.setText(userBean.getDisplayName());

        // 设置年龄段
        tv_age.setText(userBean.getAgeGroupDescription());

        // 爱好
        String hobbies = userBean.getHobbiesDetail();
        // If the hobby string is empty, the three hobby views keep their current visibility and
        // text.
        if (!StringUtils.isEmpty(hobbies)) {
            // Splits on commas and shows at most three entries; for "a,b" only the first two views
            // become visible, and a fourth or later entry is ignored.
            String[] hobbiesArr = hobbies.split(",");
            int hobbiesCnt = hobbiesArr.length;
            // All three are hidden first so hobbies left over from an earlier call do not stay on
            // screen when the new list is shorter.
            tv_hobby1.setVisibility(View.GONE);
            tv_hobby2.setVisibility(View.GONE);
            tv_hobby3.setVisibility(View.GONE);
            if (hobbiesCnt > 0) {
                tv_hobby1.setText(hobbiesArr[0]);
                tv_hobby1.setVisibility(View.VISIBLE);
            }
            if (hobbiesCnt > 1) {
                tv_hobby2.setText(hobbiesArr[1]);
                tv_hobby2.setVisibility(View.VISIBLE);
            }
            if (hobbiesCnt > 2) {
                tv_hobby3.setText(hobbiesArr[2]);
                tv_hobby3.setVisibility(View.VISIBLE);
            }
        }

        // 签名
        if (!StringUtils.isEmpty(userBean.getSignature())) {
            // An empty signature leaves the view's previous text as it was.
            tv_signature.setText(userBean.getSignature());
        }

        // 最近跑步时间
        if (!StringUtils.isEmpty(userBean.getLatestRunTime())) {
            try {
                String runTime = userBean.getLatestRunTime();
                // Reformats the stored time into the year-month-day hour:minute pattern; if
                // conversion throws, the catch below shows the raw string instead.
                tv_latest_run.setText(DateUtils.converStringToString(runTime,
                        "yyyy年MM月dd日 HH:mm"));
            } catch (Exception e) {
                tv_latest_run.setText(userBean.getLatestRunTime());
            }
        }

        // 最近参与跑步轨迹
        if (!StringUtils.isEmpty(userBean.getLatestRunTraceName())) {
            tv_latest_trace.setText(userBean.getLatestRunTraceName());
        }
    }

    /**
     * 获取账户信息（会员状态、余额、跑豆）
     */
    private void getAccountInfo() {
        // Falls back to the application-wide user when this screen has none yet, since the request
        // below needs its user ID.
        if (userBean == null) {
            userBean = RunnerApplication.getUserBean();
        }

        if (RunnerApplication.isNetworkAvailable(this)) {
            // Base parameters come from the shared helper; only the user ID is added for this
            // call.
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("userID", userBean.getUserID());
            // 10076 is the controller number that notifyDataChanged matches to route this reply to
            // message 5071.
            httpClient.postRequest(10076,
                    UrlUtils.formatUrl("user",
                            "getAccountInfo"),
                    UrlUtils.encodeRP(params), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    /*
     * 通知数据改变
     */
    @Override
    public void notifyDataChanged(int controller, JSONObject result) {
        super.notifyDataChanged(controller, result);
        // Any progress indicator is dismissed for every reply, including ones whose request never
        // showed it.
        cancelProgress();
        try {
            // Every controller expects result.data as an object; if either key is missing the
            // JSONException is caught below and reported with the latest-run message, whichever
            // request it was.
            JSONObject resultObj = result.getJSONObject("result");
            JSONObject dataObj = resultObj.getJSONObject("data");

            if (controller == 10076) {
                // Account data is not applied here; it is handed to handleUIMessage as message
                // 5071 so the views are updated from the UI message path.
                Message msg = Message.obtain();
                msg.what = 5071;
                msg.obj = dataObj;
                sendUIMessage(msg);
            } else if (controller == 10017) {
                JSONArray detailArray = dataObj.getJSONArray("Details");
                // Only the first detail and its first collection are used; an empty Details or
                // Collections array means nothing is opened and no message is shown.
                if (detailArray.length() > 0) {
                    JSONObject futureDetailObj = detailArray.getJSONObject(0);
                    JSONArray collectionArray = futureDetailObj
                            .getJSONArray("Collections");
                    if (collectionArray.length() > 0) {
                        Intent intent = new Intent(UserInfoActivity.this,
                                RecordMainActivity.class);
                        intent.putExtra("userID", userBean.getUserID());
                        intent.putExtra("userName", userBean.getDisplayName());
                        intent.putExtra("photoUrl", userBean.getPhotoUrl());
                        // Opens the record screen in history mode for the first collection,
                        // passing the month record's ID and Month from the same detail object.
                        intent.putExtra("mapStatus", "IsHistory");
                        intent.putExtra("collectionID", collectionArray
                                .getJSONObject(0).getString("TracesPointsID"));
                        intent.putExtra("historyMonthID",
                                futureDetailObj.getString("ID"));
                        intent.putExtra("isDetailRecord", false);
                        intent.putExtra("month",
                                futureDetailObj.getString("Month"));
                        intent.putExtra("category",
                                collectionArray.getJSONObject(0).getString(
                                        "Category"));
                        startActivity(intent);
                    }
                }
            } else if (controller == 10039) {
                // 场地跑打开场地跑界面，其余打开轨迹界面
                String sourceFrom = dataObj.getString("SourceFrom");
                String bcgImage = dataObj.getString("ThumbnailUrl");
                // Only an exact match with the playground-run source string opens the playground
                // screen with the thumbnail URL; any other source, including an empty one, opens
                // the system trace screen.
                if (!StringUtils.isEmpty(sourceFrom) && sourceFrom.equals("场地跑")) {
                    Intent intent = new Intent(UserInfoActivity.this, PlaygroundRunActivity.class);
                    intent.putExtra("collectionID", userBean.getLatestRunTraceID());
                    intent.putExtra("collection_image", bcgImage);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UserInfoActivity.this, SystemTraceActivity.class);
                    intent.putExtra("collectionID", userBean.getLatestRunTraceID());
                    startActivity(intent);
                }
            } else if (controller == 10079) {// 获取邀请码
                // The invitation-code reply is applied on the UI thread through message 5073, the
                // same as account info.
                Message msg1 = Message.obtain();
                msg1.what = 5073;
                msg1.obj = dataObj;
                sendUIMessage(msg1);
            }
        } catch (JSONException e) {
            reportError("获取最近跑步记录异常", e);
        }
    }

    /*
     * 当收到UI线程发过来的消息时该方法被调用
     */
    @Override
    public void handleUIMessage(Message msg) {
        // Each case reads the data object that notifyDataChanged placed in msg.obj.
        switch (msg.what) {
            // 账户信息
            case 5071:
                JSONObject jo = (JSONObject) msg.obj;
                try {
                    // Status is required and a missing key stops the rest of this case; Grade is
                    // optional, and when absent the previous grade is kept.
                    status = jo.getInt("Status");
                    if (jo.has("Grade")) {
                        grade = jo.getInt("Grade");
                    }

                    // Statuses 1 to 4 only change the label, colour and diamond icon; they do not
                    // touch the invitation code, end date or the application-wide paid flag.
                    if (status == 1) {
                        tv_member_deadline.setText("非VIP会员");
                        tv_member_deadline.setTextColor(Color.parseColor("#FF444444"));
                    } else if (status == 2) {
                        tv_member_deadline.setText("已被锁定");
                        tv_member_deadline.setTextColor(Color.RED);
                        iv_diamond.setImageDrawable(getResources().getDrawable(R.drawable.diamond_gray));
                    } else if (status == 3) {
                        tv_member_deadline.setText("会员已过期");
                        tv_member_deadline.setTextColor(Color.RED);
                        iv_diamond.setImageDrawable(getResources().getDrawable(R.drawable.diamond_gray));
                    } else if (status == 4) {
                        tv_member_deadline.setText("会员仅支持一部手机");
                        tv_member_deadline.setTextColor(Color.RED);
                        iv_diamond.setImageDrawable(getResources().getDrawable(R.drawable.diamond_gray));
                    } else {
                        // Any status outside 1 to 4 is handled as an active membership, so the end
                        // date becomes the label and the invitation fields are refreshed.
                        finishedDate = jo.getString("FinishedDate");
                        tv_member_deadline.setText(finishedDate);
                        tv_member_deadline.setTextColor(Color.parseColor("#FF444444"));

                        invitationCode = jo.getString("InvitationCode");
                        // The server's validity flag is read only when a code exists; with an
                        // empty code the flag is taken as 0, so the row shows the prompt text.
                        if (StringUtils.isEmpty(invitationCode)) {
                            isValidInvitationCode = 0;
                        } else {
                            isValidInvitationCode = jo.getInt("IsValidInvitationCode");
                        }
                        if (isValidInvitationCode == 1) {// 有效
                            tv_invitation_code.setText(invitationCode);
                        } else {
                            tv_invitation_code.setText("点击获取");
                        }
                        validateDate = jo.getString("ValidateDate");
                        savedMoney = jo.getInt("SavedMoney");

                        // Grades 1, 2 and 3 pick the red, blue and yellow icons; any other grade
                        // keeps the current image, but the icon is still made visible.
                        if (grade == 1) {
                            iv_diamond.setImageDrawable(getResources().getDrawable(R.drawable.diamond_red));
                        } else if (grade == 2) {
                            iv_diamond.setImageDrawable(getResources().getDrawable(R.drawable.diamond_blue));
                        } else if (grade == 3) {
                            iv_diamond.setImageDrawable(getResources().getDrawable(R.drawable.diamond_yellow));
                        }
                        iv_diamond.setVisibility(View.VISIBLE);

                        // Stores the grade and paid flag application-wide; generateInvitationCode
                        // and getMemberDeadline read the paid flag to choose their path.
                        RunnerApplication.setIsPayedUserGrade(grade);
                        RunnerApplication.setIsPayedUser(true);
                    }

                    // TotalMoney is treated as cents, so 12345 becomes 123.45 and is shown as
                    // "123.45元" with two decimals.
                    totalMoney = jo.getInt("TotalMoney") / 100.0;
                    String moneyStr = String.format("%.2f元", totalMoney);
                    tv_account.setText(moneyStr);

                    beans = jo.getInt("Beans");
                    tv_runner_bean.setText(beans + "个");

                    // Read last, so a missing key here leaves every field above already updated.
                    beansEffectiveDate = jo.getString("EffectiveDate");
                } catch (JSONException e) {
                    // A missing key stops the case part-way, leaving earlier fields with new
                    // values and later ones with their previous values.
                    e.printStackTrace();
                }
                break;
            case 5073:
                JSONObject invitaitonObj = (JSONObject) msg.obj;
                try {
                    // A null data object is treated as a failure, and the method returns before
                    // reaching super.handleUIMessage.
                    if (invitaitonObj == null) {
                        isValidInvitationCode = 0;
                        showAlertWithTitle("邀请码生成失败", "非VIP会员或会员已过期");
                        return;
                    }
                    isValidInvitationCode = invitaitonObj.getInt("IsValidInvitationCode");
                    // A flag of 0 shows the failure alert and also returns early; any other value
                    // is taken as a valid code.
                    if (isValidInvitationCode == 0) {// 无效
                        showAlertWithTitle("邀请码生成失败", "非VIP会员或会员已过期");
                        return;
                    } else {
                        invitationCode = invitaitonObj.getString("InvitationCode");
                        validateDate = invitaitonObj.getString("ValidateDate");
                        savedMoney = invitaitonObj.getInt("SavedMoney");
                        tv_invitation_code.setText(invitationCode);

                        // Stays null if the date conversion throws, and the alert below is still
                        // shown.
                        String endTime = null;
                        try {
                            endTime = DateUtils.converStringToString(validateDate, "yyyy年MM月dd日");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showAlertWithTitle(String.format("邀请码立减%d元：%s", savedMoney, invitationCode),
                                String.format("有效期至：%s", endTime));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Reached for message 5071, for unlisted messages and for a successful 5073, but not for
        // the early returns in the 5073 case.
        super.handleUIMessage(msg);
    }

     /*
     * 触发更改用户详细信息
     */

    @Override
    protected void onTopRightClick(View v) {
        // 转到更改用户详细信息界面
        Intent intent = new Intent(getFrameContext(), EditUserInfoActivity.class);
        // Request code 10014 matches the result code that onActivityResult checks to refresh the
        // profile.
        startActivityForResult(intent, 10014);
    }

    /**
     * 开通VIP会员
     */
    private void gotoVIPMember() {
        // Confirming first checks that WeChat is installed; only then is the payment screen
        // opened, otherwise a warning toast is shown.
        showConfirmWithTitle("会员专享",
                "您还不是VIP会员",
                new DialogContext.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick() {
                        if (!RunnerUtils.isWebchatAvaliable()) {
                            ToastyUtils.toastWarnTop("请先安装微信");
                            return;
                        }
                        Intent intent = new Intent(UserInfoActivity.this, MemberPaymentActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onDialogCancelClick() {

                    }
                },
                "成为VIP",
                "我再想想");
    }

    /**
     * 显示或生成邀请码
     */
    private void generateInvitationCode() {
        // The paid flag set while handling account info picks between showing or requesting a code
        // and the non-member prompts.
        if (RunnerApplication.getIsPayedUser()) {
            // A valid code is shown from the stored fields without any request, but only when
            // finishedDate is set; otherwise the tap does nothing.
            if (isValidInvitationCode == 1) {
                if (!StringUtils.isEmpty(finishedDate)) {
                    try {
                        String endTime = DateUtils.converStringToString(validateDate, "yyyy年MM月dd日");

                        showAlertWithTitle(String.format("邀请码立减%d元：%s", savedMoney, invitationCode),
                                String.format("有效期至：%s", endTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Sends no user ID, unlike the account request; the reply comes back as controller
                // 10079 and then message 5073.
                if (RunnerApplication.isNetworkAvailable(this)) {
                    RequestParams params = UrlUtils.putSaveParam(null);
                    httpClient.postRequest(10079,
                            UrlUtils.formatUrl("user",
                                    "generateInvitationCode"),
                            UrlUtils.encodeRP(params), this);
                } else {
                    ToastyUtils.toastWarnTop("没有网络");
                }
            }
        } else {
            // Status 4 gets its own alert about another phone and skips the VIP purchase prompt.
            if (status == 4) {
                showAlert("当前会员已在其他手机上使用");
                return;
            }

            gotoVIPMember();
        }
    }

    /**
     * 显示会员有效期，或提交设备信息
     */
    private void getMemberDeadline() {
        // Paid users with a known end date get a dialog; the remaining cases either submit the
        // device code or show the VIP prompt.
        if (RunnerApplication.getIsPayedUser()) {
            if (!StringUtils.isEmpty(finishedDate)) {
                // This local name hides the field, so the field is read through this.grade; grades
                // outside 1 to 3 leave the prefix empty, giving just "会员".
                String grade = "";
                if (this.grade == 1) {
                    grade = "红钻";
                } else if (this.grade == 2) {
                    grade = "蓝钻";
                } else if (this.grade == 3) {
                    grade = "黄钻";
                }
                try {
                    // If the end date cannot be converted, the exception is printed and no dialog
                    // appears.
                    String endTime = DateUtils.converStringToString(finishedDate, "yyyy年MM月dd日");
                    showAlertWithTitle(grade + "会员", "有效期至：" + endTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A paid user without an end date only triggers a request when status is 4; any
                // other status makes the tap do nothing.
                if (status == 4) {
                    if (RunnerApplication.isNetworkAvailable(this)) {
                        RequestParams params = UrlUtils.putSaveParam(null);
                        // Controller 111111 has no branch in notifyDataChanged, so its reply only
                        // goes through the shared steps there, such as dismissing progress.
                        httpClient.postRequest(111111,
                                UrlUtils.formatUrl("user",
                                        "submitMachineCode"),
                                UrlUtils.encodeRP(params), this);
                    }
                }
            }
        } else {
            // For a non-paid user with status 4 the device code is submitted and the VIP prompt is
            // skipped, even when there is no network.
            if (status == 4) {
                if (RunnerApplication.isNetworkAvailable(this)) {
                    RequestParams params = UrlUtils.putSaveParam(null);
                    httpClient.postRequest(111111,
                            UrlUtils.formatUrl("user",
                                    "submitMachineCode"),
                            UrlUtils.encodeRP(params), this);
                }

                return;
            }

            gotoVIPMember();
        }
    }

    /**
     * 获取最近跑步记录,并进行轨迹展示
     */
    private void getLatestHistory() {
        // Without a latest run time there is nothing to look up, so a toast is shown and no
        // request is sent.
        if (this.userBean == null || StringUtils.isEmpty(userBean.getLatestRunTime())) {
            ToastyUtils.toastWarnTop("没有最近运动记录");
            return;
        }

        if (RunnerApplication.isNetworkAvailable(this)) {
            // The blank progress shown here is dismissed by cancelProgress when the 10017 reply
            // arrives in notifyDataChanged.
            this.showBlankProgress();
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("userID", this.userBean.getUserID());
            httpClient.postRequest(10017,
                    UrlUtils.formatUrl("user",
                            "getLatestHistory"),
                    UrlUtils.encodeRP(params), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    /**
     * 查询用户最近参与的跑步轨迹绘制具体的类型
     */
    private void openTraceActivity() {
        // The check uses the trace name, but the request below sends the trace ID.
        if (this.userBean == null || StringUtils.isEmpty(userBean.getLatestRunTraceName())) {
            ToastyUtils.toastWarnTop("没有最近参与记录");
            return;
        }

        // 根据获取的轨迹跑步ID，获取轨迹数据来源
        if (RunnerApplication.isNetworkAvailable(this)) {
            this.showBlankProgress();
            RequestParams params = UrlUtils.putSaveParam(null);
            // The reply's SourceFrom value decides, under controller 10039, which trace screen is
            // opened.
            params.put("collectionID", this.userBean.getLatestRunTraceID());
            httpClient.postRequest(10039,
                    UrlUtils.formatUrl("trace",
                            "getTraceType"),
                    UrlUtils.encodeRP(params), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    /**
     * Opens the runner-bean sale screen; no balance check or request is made here.
     */
    private void getRunnerBeans() {
        Intent intent = new Intent(UserInfoActivity.this, SaleRunnerBeansActivity.class);
        startActivity(intent);
    }

    private void getMoney() {
        // Thresholds on the yuan balance: 0 or less shows "no funds", 50.5 shows the 100 minimum,
        // and 150 reaches the confirmation dialog.
        if (totalMoney <= 0) {
            showAlert("没有可提现资金");
        } else if (totalMoney < 100) {
            showAlertWithTitle("账户资金不足", "最低提现金额100元");
        } else {
            showConfirmWithTitle("确认申请提现吗？",
                    "每次可提现100元，并将扣除10%手续费",
                    new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            // Confirming only shows a contact alert; no withdrawal request is sent
                            // from this screen.
                            showAlertWithTitle("申请提现", "请加微信：wx_service_example");
                        }

                        @Override
                        public void onDialogCancelClick() {

                        }
                    },
                    "确认",
                    "我再想想");
        }
    }
}
