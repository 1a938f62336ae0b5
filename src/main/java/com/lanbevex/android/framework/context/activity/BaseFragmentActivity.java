/*
 * Base activity that screens can extend to get login gating, title-bar wiring, preference access,
 * error reporting and dialog handling. onCreate fixes portrait orientation, registers the activity
 * with ActivityTack and the FrameApplication, inflates layoutId, and then either starts login or
 * runs initView and initData, which subclasses override. Alert, confirm and progress requests are
 * packed into a Message whose what code is one of 8020 to 8023 and handed to
 * parentHandler.sendUIMessage. handleUIMessage switches on the same codes to build the dialogs.
 * onDestroy undoes the registrations and drops the handlers and preferences.
 */
package com.lanbevex.android.framework.context.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.center.LoginActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.AlertContext;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.dialog.ThemeProgressDialog;
import com.lanbevex.android.framework.context.IFrameContext;
import com.lanbevex.android.framework.context.IParentContext;
import com.lanbevex.android.framework.context.application.FrameApplication;
import com.lanbevex.android.framework.handler.FrameHandler;
import com.lanbevex.android.framework.handler.ParentHandler;
import com.lanbevex.android.framework.model.CustomAlertMsg;
import com.lanbevex.android.framework.model.CustomDialogMsg;
import com.lanbevex.android.framework.net.HttpClient;
import com.lanbevex.android.framework.view.SlidingBackLayout;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * FragmentActivity的基类
 */
public class BaseFragmentActivity extends FragmentActivity implements IFrameContext, IParentContext {

    private static final String TAG = "ChuangYiPaoBu-" + BaseFragmentActivity.class.getSimpleName();

    protected Activity activity;
    protected TextView titleView;
    protected SlidingBackLayout slidingBackLayout;//侧滑
    protected LayoutInflater inflater;
    protected ViewGroup contentLayout;
    protected Gson gson = new Gson();
    protected UserBean userBean = null;

    protected HttpClient httpClient = HttpClient.instances();


    /**
     * Subclasses must assign a layout resource before onCreate runs, because onCreate passes this
     * value straight to setContentView.
     */
    protected int layoutId = -1;
    /**
     * Views disabled through lockView, kept so that unLockView can enable them all again in one
     * call.
     */
    protected ArrayList<View> lockedViews = new ArrayList<View>();

    /**
     * Created on the first progress request and reused for every later one.
     */
    private ThemeProgressDialog themeProgressDialog = null;

    private FrameHandler frameHandler = new FrameHandler(this);
    /**
     * Created in onCreate, set back to null in onDestroy, and recreated on demand by sendMessage
     * or sendUIMessage if it is null.
     */
    private ParentHandler parentHandler = null;

    private SharedPreferences preferences = null;

    protected int backgroundRes = -1;//页面的背景图片
    protected int topBackgroundRes = -1;//标题栏的背景图片

    /**
     * Returns true when a login screen was started, so the caller should stop its own setup; for
     * example, onCreate passes 10131 and returns early on true.
     */
    protected boolean needLogin(int requestCode) {
        UserBean userBean = RunnerApplication.getUserBean();
        // Login counts as present when the application-wide user is set, and this activity's
        // copy is refreshed from it. Otherwise LoginActivity is started, and its result comes back through
        // onActivityResult with the given request code.
        if (userBean != null) {
            this.userBean = userBean;
            return false;
        } else {
            LogUtils.LogD(TAG, "needByLogin-LoginActivity");
            Intent intent = new Intent(this, LoginActivity.class);
            this.startActivityForResult(intent, requestCode);
            return true;
        }
    }

    /**
     * Requires the application class declared for the app to be a FrameApplication, otherwise this
     * cast throws.
     */
    protected final FrameApplication getFrameApplication() {
        return (FrameApplication) this.getApplication();
    }

    /**
     * titleView is only assigned in initView, so this needs initView to have run, which onCreate
     * skips when login is required.
     */
    protected void setTopTitle(String title) {
        titleView.setText(title);
    }

    //***************************************************************************
    //******************Insteresting Part Which Can Be Extended******************
    //***************************************************************************

    //initialize parameters' value
    protected void initData() {
    }

    //initialize UI
    protected void initView() {
        // 初始化内容，标题栏，返回，保存按钮事件
        contentLayout = (ViewGroup) findViewById(R.id.lay_content);
        if (backgroundRes != -1) {
            if (contentLayout != null) {
                contentLayout.setBackgroundResource(backgroundRes);
            }
        }

        RelativeLayout topLay = (RelativeLayout) findViewById(R.id.top_lay);
        titleView = (TextView) findViewById(R.id.txt_top_title);
        if (topLay != null) {
            if (topBackgroundRes != -1) {
                topLay.setBackgroundResource(topBackgroundRes);
            }

            View backBtn = findViewById(R.id.image_btn_back);
            if (backBtn != null) {
                // The title-bar buttons forward to onBackClick and onRightClick, so subclasses
                // change behaviour by overriding those methods rather than setting listeners.
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackClick(v);
                    }
                });
            }
            View confirmBtn = findViewById(R.id.btn_top_right);
            if (confirmBtn != null) {
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRightClick(v);
                    }
                });
            }
        }
    }

    /**
     * 如果有需要直接返回上一层的,覆盖该方法即可
     */
    protected void onBackClick(View v) {
        finish();
    }

    /**
     * 如果有右边区域的点击事件,覆盖该方法即可
     */
    protected void onRightClick(View v) {

    }

    /**
     * The last color set is kept in a static field on RunnerApplication, shared by all activities;
     * if two calls pass the same color, the second does nothing. Only API levels above LOLLIPOP
     * are affected.
     */
    protected void setStatusBarColor3(int curFragmentActivityStatusBarColor) {
        //沉浸式状态栏,颜色未变化时不重复设置
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && curFragmentActivityStatusBarColor != RunnerApplication.curFragmentActivityStatusBarColor) {
            RunnerApplication.curFragmentActivityStatusBarColor = curFragmentActivityStatusBarColor;
            getWindow().setStatusBarColor(curFragmentActivityStatusBarColor);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The exit animation is applied only when a subclass has set slidingBackLayout.
        if (slidingBackLayout != null) {
            overridePendingTransition(0, R.anim.base_slide_remain);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // FLAG_ACTIVITY_CLEAR_TOP is added to the flags the caller put on the intent.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        if (slidingBackLayout != null) {
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
        }
    }

    /**
     * Returns an empty string when the key is missing; preferences only exists between onCreate
     * and onDestroy.
     */
    public String getShareValue(String key) {
        return getShareValue(key, "");
    }

    protected void showNormalToast(String msg) {
        ToastyUtils.toastNormal(msg);
    }

    protected void showErrorToast(String msg) {
        ToastyUtils.toastError(msg);
    }

    protected void showWarnToast(String msg) {
        ToastyUtils.toastWarn(msg);
    }

    protected void showSuccessToast(String msg) {
        ToastyUtils.toastSuccess(msg);
    }

    //***************************************************************************
    //*****************************Basic Methods*************************************
    //***************************************************************************

    private String getShareValue(String key, String defaultValue) {

        return preferences.getString(key, defaultValue);
    }


    /**
     * commit writes synchronously on the calling thread and the returned success flag is ignored.
     */
    public void setShareValue(String key, String value) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();


    }

    protected void showAlert(String msg) {

        showAlert("", msg);
    }

    protected void showAlert(String title, String msg) {

        showAlert(title, msg, null);
    }

    /**
     * The alert is not shown directly: it is wrapped in a message with code 8023, which
     * handleUIMessage routes to alertEvent.
     */
    protected void showAlert(String title, String msg, AlertContext.OnAlertClickListener listener) {

        CustomAlertMsg customAlertMsg = new CustomAlertMsg(msg, listener);

        Message message = Message.obtain();
        message.what = 8023;
        message.obj = customAlertMsg;

        sendUIMessage(message);
    }


    protected void showConfirm(String msg, DialogContext.OnDialogClickListener listener, String okTxt, String cancelTxt) {

        showConfirm("", msg, listener, okTxt, cancelTxt);
    }

    /**
     * Code 8022 routes to confirmEvent, which refuses to show the dialog if msg is empty or
     * listener is null.
     */
    protected void showConfirm(String title, String msg, DialogContext.OnDialogClickListener listener, String okTxt, String cancelTxt) {

        CustomDialogMsg customDialogMsg = new CustomDialogMsg(title, msg, listener, okTxt, cancelTxt);

        Message message = Message.obtain();
        message.what = 8022;
        message.obj = customDialogMsg;

        sendUIMessage(message);
    }


    /**
     * The empty string becomes msg.obj, so the toString call in the 8020 branch of handleUIMessage
     * gets a non-null object.
     */
    protected void showDefaultProgress() {

        showProgress("");
    }

    protected void showProgress(String msg) {

        // Passing 0, 0 means no automatic dismissal and a dialog the user cannot cancel.
        progress(msg, 0, 0);
    }

    protected void cancelProgress() {
        sendUIMessage(8021);
    }

    private void progress(String msg, int canceledTime, int cancelable) {

        Message message = Message.obtain();
        message.what = 8020;
        // arg1 carries the auto-dismiss delay in seconds and arg2 carries the cancel flag, where 1
        // means cancelable.
        message.arg1 = canceledTime;
        message.arg2 = cancelable;
        message.obj = msg;

        sendUIMessage(message);
    }


    //**************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This order matters: the handler and preferences must exist before subclass hooks run,
        // and setContentView must come before the findViewById lookups.
        activity = this;

        // The light status-bar flag is set only above LOLLIPOP, the same condition
        // setStatusBarColor3 uses.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 不跟随重力方向变化,竖屏

        parentHandler = new ParentHandler(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Registers with two collections, ActivityTack and the FrameApplication; onDestroy removes
        // the activity from both.
        ActivityTack.getInstanse().addActivity(this);

        getFrameApplication().addBaseContext(this);


        //加载
        setContentView(layoutId);
        inflater = LayoutInflater.from(this);
        contentLayout = (ViewGroup) this.findViewById(R.id.lay_content);


        //检查登录状态
        userBean = RunnerApplication.getUserBean();
        // When no user exists, initView and initData are skipped entirely, so subclass setup runs
        // only for a logged-in user at creation time.
        if (userBean == null) {
            if (needLogin(10131))
                return;
        }

        initView();//初始化顶部标题栏和内容区
        initData();//初始化页面内容数据
    }

    @Override
    protected void onDestroy() {

        // Unregistering happens before super.onDestroy; nulling the handlers leaves parentHandler
        // to be rebuilt lazily if a message is sent afterwards.
        ActivityTack.getInstanse().removeActivity(this);

        getFrameApplication().removeContext(this);


        frameHandler = null;
        parentHandler = null;
        preferences = null;

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Sends the report only when the network is available, so failures while offline are silently
     * dropped.
     */
    protected void reportError(String info, Exception e) {
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams params = UrlUtils.putSaveParam(null);
            if (e != null) {
                // The stack text is appended to info, and location describes the second stack
                // frame, index 1, of the exception.
                info += ", ErrorInfo:" + StringUtils.getStackMsg(e);
                params.put("location", String.format("ClassName:%s, MethodName:%s, LineNumber:%s", e.getStackTrace()[1].getClassName(), e.getStackTrace()[1].getMethodName(), e.getStackTrace()[1].getLineNumber()));
            }
            params.put("info", info);
            // Posted under request code 10108, with this activity passed as the callback context.
            httpClient.postRequest(10108, UrlUtils.formatUrl("log", "reportErrorInfo"), UrlUtils.encodeRP(params), this);
        }

    }

    protected void reportErrorMessage(String info) {
        reportError(info, null);
    }


    /**
     * A view locked twice is stored twice, which is harmless because unLockView only sets enabled
     * to true.
     */
    public void lockView(View view) {
        view.setEnabled(false);
        lockedViews.add(view);
    }

    public void unLockView() {
        for (View view : lockedViews) {
            view.setEnabled(true);
        }
        lockedViews.clear();
    }

    /******************************************************************************/
    /*                                                                            */
    /*                        -------IFrameContext-------                       */
    /*                                                                            */
    /******************************************************************************/

    @Override
    public void notifyDataChanged(int req_code, JSONObject jo) {

    }

    @Override
    public String getContextKey() {
        // Uses toString as the key, so the key is only as unique as this object's toString output.
        return this.toString();
    }

    @Override
    public Context getFrameContext() {
        return this;
    }

    @Override
    public FrameHandler getFrameHandler() {
        return frameHandler;
    }

    @Override
    public void handleNormalMessage(Message msg) {
    }

    @Override
    public int handleSuccessMessage(int req_code, Object result) {
        return 1;
    }

    /**
     * Expects msg to be a JSONObject; optString returns an empty string for a missing errorMsg, in
     * which case no toast is shown.
     */
    @Override
    public int handleErrorMessage(int req_code, Object msg) {
        if (msg != null) {
            String errorMsg = ((JSONObject) msg).optString("errorMsg");
            if (!TextUtils.isEmpty(errorMsg)) {
                showErrorToast(errorMsg);
            }
        }
        return 1;
    }

    @Override
    public void cancelDialog() {

    }

    /******************************************************************************/
    /*                                                                            */
    /*                           -------IParentContext-------                       */
    /*                                                                            */
    /******************************************************************************/

    @Override
    public Context getParentContext() {
        return this;
    }

    @Override
    public ParentHandler getParentHandler() {
        return this.parentHandler;
    }

    @Override
    public void sendMessage(int what) {
        this.sendMessage(what, "");
    }

    @Override
    public void sendMessage(int what, String content) {
        // Empty content leaves obj null instead of storing an empty string.
        Message msg = Message.obtain();
        msg.what = what;

        if (!StringUtils.isEmpty(content)) {
            msg.obj = content;
        }

        this.sendMessage(msg);
    }

    /**
     * Creates the handler again if onDestroy has cleared it, so a late call still has somewhere to
     * go.
     */
    @Override
    public void sendMessage(Message msg) {
        if (this.parentHandler == null) {
            this.parentHandler = new ParentHandler(this);
        }
        this.parentHandler.sendMessage(msg);
    }

    @Override
    public void sendUIMessage(int what) {
        this.sendUIMessage(what, "");
    }

    @Override
    public void sendUIMessage(int what, String content) {
        Message msg = Message.obtain();
        msg.what = what;

        if (!StringUtils.isEmpty(content)) {
            msg.obj = content;
        }

        this.sendUIMessage(msg);
    }

    @Override
    public void sendUIMessage(Message msg) {
        if (this.parentHandler == null) {
            this.parentHandler = new ParentHandler(this);
        }
        this.parentHandler.sendUIMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        // Codes not listed are ignored, and handleNormalMessage is not involved here.
        switch (msg.what) {
            case 8022:
                confirmEvent((CustomDialogMsg) msg.obj);
                break;
            case 8023:
                alertEvent((CustomAlertMsg) msg.obj);
                break;
            case 8020:
                progressEvent(msg.obj.toString(), msg.arg1, msg.arg2);
                break;
            case 8021:
                cancelProgressEvent();
                break;
        }
    }

    private void progressEvent(String text, int canceledTime, int isCanceled) {

        // The dialog takes contentLayout's context, so the layout must contain lay_content before
        // any progress request.
        if (themeProgressDialog == null)
            themeProgressDialog = new ThemeProgressDialog(contentLayout.getContext());
        // This is set again on every request, so the dialog is cancelable only when the latest
        // call passed 1.
        themeProgressDialog.setCancelable(isCanceled==1);

        if (!StringUtils.isEmpty(text))
            themeProgressDialog.updateMsg(text);

        // The delay is given in seconds; for example, 3 posts the dismissal after 3000 ms. The
        // delayed task checks isShowing because the dialog may already have been closed.
        if (canceledTime > 0) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (themeProgressDialog != null && themeProgressDialog.isShowing())
                        themeProgressDialog.dismiss();
                }
            }, canceledTime * 1000);
        }

        // Called even if the dialog is already visible, so repeated requests only update it.
        themeProgressDialog.show();
    }

    /**
     * Reads the confirm settings from the message object; an empty message or a missing listener
     * produces a warning toast and no dialog.
     */
    private void confirmEvent(CustomDialogMsg DialogMsg) {
        String message = DialogMsg.getMsg();
        DialogContext.OnDialogClickListener listener = DialogMsg.getListener();
        String OkTxt = DialogMsg.getOkTxt();
        String CancelTxt = DialogMsg.getCancelTxt();
        String title = DialogMsg.getTitleTxt();

        if (StringUtils.isEmpty(message)) {
            showWarnToast("请提供提示信息");
            return;
        }

        if (null == listener) {
            showWarnToast("需要实现确定按钮逻辑");
            return;
        }


        new DialogContext(this, title, message, listener, OkTxt, CancelTxt);
    }

    /**
     * An empty message produces a warning toast instead of an alert; a null listener is still
     * allowed.
     */
    private void alertEvent(CustomAlertMsg alertMsg) {
        String message = alertMsg.getMsg();
        AlertContext.OnAlertClickListener listener = alertMsg.getListener();

        if (StringUtils.isEmpty(message)) {
            showWarnToast("请提供提示信息");
            return;
        }

        new AlertContext(this, message, listener);
    }

    /**
     * Does nothing when no dialog has been created or the dialog is already hidden.
     */
    private void cancelProgressEvent() {
        if (themeProgressDialog != null && themeProgressDialog.isShowing()) {
            themeProgressDialog.dismiss();
        }
    }
}
