/*
 * Base screen that sets up the window, handlers, preferences and registrations in onCreate, loads
 * layoutId, and checks for a logged-in user before running initView and initData2. Progress, alert
 * and confirm requests are packed into Messages with codes 8020 to 8023 and passed to
 * sendUIMessage, which forwards them to the ParentHandler. handleUIMessage unpacks them by code
 * into the private event methods. onDestroy undoes the registrations and nulls the handlers, and
 * the send methods recreate the ParentHandler if it is missing.
 */
package com.lanbevex.android.framework.context.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能描述：基础父activity，抽象出一些共有方法
 *
 */
public class BaseActivity extends AppCompatActivity implements IFrameContext,IParentContext {

    private static final String TAG = "ChuangYiPaoBu-" + BaseActivity.class.getSimpleName();

    /**
     * The value -1 means no resource; initView applies these backgrounds only when a subclass has
     * assigned an id before it runs.
     */
    protected int contentBackgroundRes = -1;		// 内容背景资源id
    protected int topBarBackgroundRes = -1;			// 顶部bar背景资源id

    /**
     * Passed to setContentView in onCreate, so a subclass must assign it before calling
     * super.onCreate.
     */
    protected int layoutId = -1;                    // 界面布局
    /* 与UI相关的数据 */
    protected ViewGroup contentLayout = null;     	// 内容区
    protected TextView titleText;                   // 标题
    protected SlidingBackLayout slidingBackLayout;  // 滑动返回包装类
    protected LayoutInflater inflater;              // 布局加载器
    /**
     * Filled by lockView with the views it disables; unLockView re-enables each one and empties
     * the list.
     */
    protected ArrayList<View> lockedViews = new ArrayList<View>();

    protected HttpClient httpClient = HttpClient.instances();
    protected Gson gson = new Gson();
    /**
     * Copied from RunnerApplication in onCreate and again in needLogin whenever a user is present.
     */
    public  UserBean userBean = null;	            	// 用户信息

    /**
     * 功能描述：展示提示框
     * @param obj
     */
    private void alertEvent(CustomAlertMsg obj){

        String mTitle = obj.getTitle();
        String mMsg = obj.getMsg();
        AlertContext.OnAlertClickListener mListener = obj.getListener();

        // An empty message shows a warning toast instead of a dialog; the title and listener are
        // passed on even when empty or null.
        if(StringUtils.isEmpty(mMsg)){
            ToastyUtils.toastWarn("请提供提示信息");
            return;
        }

        new AlertContext(BaseActivity.this, mTitle,mMsg, mListener);
    }

    /**
     * 功能描述：取消ProgressDialog
     *
     */
    private void cancelProgressEvent(){
        // Dismisses only a dialog that exists and is showing, so an extra 8021 message does
        // nothing.
        if (themeProgressDialog != null && themeProgressDialog.isShowing()) {
            themeProgressDialog.dismiss();
        }
    }

    /**
     * 功能描述：展示确认框
     * @param obj
     */
    private void confirmEvent(CustomDialogMsg obj){

        String msg = obj.getMsg();
        DialogContext.OnDialogClickListener dialogListener = obj.getListener();
        String okTxt = obj.getOkTxt();
        String cancelTxt = obj.getCancelTxt();
        String title = obj.getTitleTxt();

        // A confirm dialog needs both a message and a listener; if either is missing, a warning
        // toast is shown and no dialog opens.
        if(StringUtils.isEmpty(msg)){
            ToastyUtils.toastWarn("请提供提示信息");
            return;
        }

        if(null == dialogListener){
            ToastyUtils.toastWarn("需要实现确定按钮逻辑");
            return;
        }

        new DialogContext(BaseActivity.this,title,msg, dialogListener, okTxt, cancelTxt);
    }

    /**
     * 功能描述：当前dialog
     */
    private ThemeProgressDialog themeProgressDialog = null;

    /**
     * Built when the field is initialised with this activity, handed out by getFrameHandler, and
     * set to null in onDestroy.
     */
    private FrameHandler frameHandler = new FrameHandler(this);

    private SharedPreferences preferences = null;

    /**
     * Created in onCreate; sendUIMessage and sendMessage create a new one if it is null.
     */
    private ParentHandler parentHandler = null;

    /**
     * 功能描述：展示progress
     * @param message
     * @param maxTime
     * @param cancelable
     */
    private void progressEvent(String message, int maxTime, int cancelable) {

        // One dialog is reused for every progress request. It is built from contentLayout's
        // context, so initView must already have found R.id.lay_content.
        if (null == themeProgressDialog) {
            themeProgressDialog = new ThemeProgressDialog(contentLayout.getContext());
        }

        // The cancelable flag arrives in arg2, and only the value 1 lets the user cancel the
        // dialog.
        themeProgressDialog.setCancelable(cancelable == 1);

        // An empty message keeps whatever text the reused dialog showed before.
        if (!StringUtils.isEmpty(message))
            themeProgressDialog.updateMsg(message);

        // maxTime is in seconds: 5 schedules a dismiss after 5000 ms, while 0 leaves the dialog up
        // until cancelProgress runs.
        if (maxTime > 0) {
            Handler handle = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The delayed check skips a dialog that cancelProgress has already dismissed.
                    if (themeProgressDialog != null && themeProgressDialog.isShowing()) {
                        themeProgressDialog.dismiss();
                    }
                }
            };

            // maxTime秒后自动关闭
            handle.postDelayed(runnable, maxTime * 1000);
        }

        themeProgressDialog.show();
    }

    /**
     * 功能描述：弹出progress
     *
     * @param message
     */
    private void progress(String message, int maxTime, int cancelable) {
        // handleUIMessage reads these same slots back under code 8020: arg1 holds the timeout,
        // arg2 the cancelable flag and obj the text.
        Message msg = Message.obtain();
        msg.what = 8020;
        msg.arg1 = maxTime;
        msg.arg2 = cancelable;
        msg.obj = message;
        sendUIMessage(msg);
    }

    /**
     * 功能描述：弹出progress
     * @param message
     */
    protected void showProgress(final String message) {
        // Shows a progress dialog with no timeout that the user cannot cancel.
        progress(message, 0, 0);
    }


    // 获取Application
    protected final FrameApplication getFrameApplication() {
        // The cast requires the app's application class to be a FrameApplication.
        return (FrameApplication) getApplication();
    }

    protected void initView(){
        // Each view looked up here may be absent and is checked for null before use. A missing
        // R.id.lay_content also skips the content background.
        contentLayout = (ViewGroup) this.findViewById(R.id.lay_content);
        if(contentBackgroundRes != -1 && contentLayout != null){
            contentLayout.setBackgroundResource(contentBackgroundRes);
        }
        RelativeLayout topLay = this.findViewById(R.id.top_lay);
        titleText = this.findViewById(R.id.txt_top_title);
        if(topLay != null){
            if(topBarBackgroundRes != -1){
                topLay.setBackgroundResource(topBarBackgroundRes);
            }

            // The back button calls onBackClick, which finishes the activity by default; the
            // top-right button calls onTopRightClick, which does nothing unless a subclass
            // overrides it.
            View backLay = findViewById(R.id.image_btn_back);
            if(backLay != null){
                backLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackClick(v);
                    }
                });
            }

            View topRight = findViewById(R.id.btn_top_right);
            if(topRight != null){
                topRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTopRightClick(v);
                    }
                });
            }
        }
    }

    /**
     * 功能描述：设置界面标题
     *
     * @param title
     */
    protected void setTitleText(String title) {
        // Requires the layout to contain R.id.txt_top_title, which initView stores in titleText.
        titleText.setText(title);
    }

    protected void showBlankProgress(){
        showProgress("");
    }

    /**
     * 功能描述：当前上下文的key
     *
     * @return
     */
    @Override
    public String getContextKey() {
        // Unless a subclass overrides toString, the key is Object's form of class name plus hash
        // code, which tells instances apart.
        return this.toString();
    }

    /**
     * 功能描述：获取当前处理器
     *
     * @return
     */
    @Override
    public FrameHandler getFrameHandler() {
        return frameHandler;
    }

    @Override
    public ParentHandler getParentHandler() {
        return parentHandler;
    }


    protected void onBackClick(View view){
        finish();
    }

    protected void onTopRightClick(View view){

    }

    protected void cancelProgress(){
        // Sends code 8021, which handleUIMessage passes to cancelProgressEvent.
        sendUIMessage(8021);
    }

    /**
     * 功能描述：登录重定向
     *
     * @param retCode
     */
    protected boolean needLogin(int retCode) {
        // A null application-wide user counts as logged out; otherwise this screen's copy is
        // refreshed from it. retCode becomes the request code for the login screen.
        if (RunnerApplication.getUserBean() == null) {
            // retCode becomes the request code, so onCreate's call sends the login result back
            // with 10131.
            LogUtils.LogD(TAG,"needByLogin-LoginActivity");
            Intent loginIntent = new Intent(BaseActivity.this, LoginActivity.class);
            startActivityForResult(loginIntent, retCode);
            return true;
        }
        userBean = RunnerApplication.getUserBean();
        return false;
    }

    /**
     * 功能描述：父回调-取消提示框
     *
     */
    @Override
    public void cancelDialog() {
        cancelProgress();
    }

    public String getShareValue(Context context, String key) {
        return getShareValue(context, key, "");
    }

    private String getShareValue(Context context, String settingKey, String defaultValue) {
        // Reads the default preferences loaded in onCreate; a missing key returns defaultValue,
        // which is "" when called through the public overload.
        return preferences.getString(settingKey, defaultValue);
    }

    /**
     * 功能描述：执行带errorCode的错误消息
     *
     * @param action
     * @param obj
     */
    @Override
    public int handleErrorMessage(int action, Object obj) {
        // A non-null obj must be a JSONObject. errorMsg is preferred and msg is the fallback:
        // errorMsg "x" with msg "y" toasts "x", and errorMsg "" with msg "y" toasts "y". Nothing
        // is shown if both are empty, and 1 is returned in every case.
        if(null != obj){
            JSONObject response = (JSONObject)obj;
            String errormsg = response.optString("errorMsg");
            if(!TextUtils.isEmpty(errormsg)){
                ToastyUtils.toastError(errormsg);
            }else{
                String msg = response.optString("msg");
                if(!TextUtils.isEmpty(msg)){
                    ToastyUtils.toastError(msg);
                }
            }
        }
        return 1;
    }


    /**
	 * 功能描述：获取数据通知变更
	 *
     * @param clsName
	 * @param data
	 */
    @Override
	public void notifyDataChanged(int clsName, JSONObject data) {

	}

    /**
     * 功能描述：处理ui消息
     *
     * @param msg
     */
    @SuppressWarnings("deprecation")
    @Override
    public void handleUIMessage(Message msg) {
        // Only codes 8020 to 8023 are handled here; any other code is ignored.
        switch (msg.what) {
            case 8020:
                // arg1 and arg2 carry maxTime and cancelable, packed by progress.
                progressEvent(msg.obj.toString(), msg.arg1, msg.arg2);
                break;
            case 8021:
                cancelProgressEvent();
                break;
            case 8022:
                CustomDialogMsg obj = (CustomDialogMsg) msg.obj;
                confirmEvent(obj);
                break;
            case 8023:
                CustomAlertMsg alertObj = (CustomAlertMsg) msg.obj;
                alertEvent(alertObj);
                break;
        }
    }

    /**
     * 初始化数据
     */
    protected void initData2(){

    }

    public void hideStatusBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Sets the fullscreen bit while keeping the other window flags; showStatusBar clears the
        // same bit.
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attr);
    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        // The app counts as in the foreground only when a process named after the package has
        // IMPORTANCE_FOREGROUND; a null process list returns false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public void lockView(View viewItem) {
        viewItem.setEnabled(false);
        // A view locked twice appears twice in the list; unLockView still only enables it and
        // clears the list.
        lockedViews.add(viewItem);
    }

    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation runs only when a SlidingBackLayout has been set.
        if (slidingBackLayout != null)
            overridePendingTransition(0, R.anim.base_slide_remain);
    }

    @Override
    protected void onDestroy() {
        // Reverses the ActivityTack and application registrations made in onCreate before the
        // handlers and preferences are dropped.
        ActivityTack.getInstanse().removeActivity(this);
        getFrameApplication().removeContext(this);

        frameHandler = null;
        parentHandler = null;
        preferences = null;
        super.onDestroy();
    }

    /**
     * 功能描述：提示框
     * @param msg
     */
    protected void showAlert(String msg){
        showAlertWithTitle("", msg);
    }

    protected void showAlertWithListener(String msg, AlertContext.OnAlertClickListener listener){
        showAlertWithTitleAndListener("",msg,listener);
    }

    /**
     * 功能描述：显示带标题的提示框
     * @param title
     * @param msg
     */
    public void showAlertWithTitle(String title, String msg) {
        showAlertWithTitleAndListener(title,msg,null);
    }

    protected void showAlertWithTitleAndListener(String title,String msg, AlertContext.OnAlertClickListener listener){
        // Every showAlert variant ends here: the title defaults to "" and the listener to null,
        // and the alert is sent as code 8023 for alertEvent.
        CustomAlertMsg obj = new CustomAlertMsg(title, msg, listener);

        Message message = Message.obtain();
        message.what = 8023;
        message.obj = obj;
        sendUIMessage(message);
    }

    /**
     * 功能描述：显示确认框
     * @param msg
     * @param dialogListener
     */
    protected void showConfirm(String msg, DialogContext.OnDialogClickListener dialogListener) {
        // Uses "" for the title and both button texts; confirmEvent then needs a non-empty msg and
        // a non-null listener.
        showConfirmWithButtons(msg , dialogListener, "", "");
    }

    protected void showConfirmWithButtons(String msg, DialogContext.OnDialogClickListener dialogListener, String okTxt, String cancelTxt){
        showConfirmWithTitle("", msg, dialogListener,okTxt,cancelTxt);
    }

    /**
     * 功能描述：显示确认框
     * @param msg
     * @param dialogListener
     */
    protected void showConfirmWithTitle(String title, String msg, DialogContext.OnDialogClickListener dialogListener, String okTxt, String cancelTxt) {

        CustomDialogMsg customDialogMsg = new CustomDialogMsg(title,msg, dialogListener, okTxt, cancelTxt);

        Message message = Message.obtain();
        message.what = 8022;
        message.obj = customDialogMsg;
        sendUIMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The light status bar is requested only above LOLLIPOP, meaning API 22 and later.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏

        parentHandler = new ParentHandler(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        ActivityTack.getInstanse().addActivity(this);

        getFrameApplication().addBaseContext(this);

        inflater = LayoutInflater.from(this);

        // Must run before initView, whose findViewById calls need the inflated layout.
        setContentView(layoutId);

        userBean = RunnerApplication.getUserBean();

        if(null == userBean){
            // When no user is stored, needLogin opens LoginActivity with request code 10131 and
            // returns true. This creation then skips initView and initData2.
            if(needLogin(10131)){
                return;
            }
        }
        initView();
        initData2();
    }

    /**
     * 功能描述：提供处理选择结果的钩子逻辑
     * @param action
     * @param obj
     * @return
     */
    @Override
    public int handleSuccessMessage(int action, Object obj) {
        // Returns 1 by default; subclasses override it to act on results.
        return 1;
    }

    @Override
    public Context getParentContext() {
        return this;
    }

    @Override
    public Context getFrameContext() {
        return this;
    }

    /* 由父模块发送回来的消息(自定义消息) */
    @Override
    public void handleNormalMessage(Message msg) {

    }

    public void sendMessage(int action) {
        // Passing "" leaves message.obj null, because only non-empty strings are attached.
        sendMessage(action, "");
    }

    public void sendMessage(int action, String msg) {

        Message message = Message.obtain();
        message.what = action;
        if(!StringUtils.isEmpty(msg))
            message.obj = msg;
        sendMessage(message);
    }

    public void sendUIMessage(int action) {
        sendUIMessage(action, "");
    }

    public void sendUIMessage(int action, String msg) {
        Message message = Message.obtain();
        message.what = action;
        if(!StringUtils.isEmpty(msg))
            message.obj = msg;
        sendUIMessage(message);
    }

    /**
     * 功能描述：上报错误消息到服务器
     *
     * @param info
     * @param obj
     */
    protected void reportError(String info, Exception obj) {
        // Sends nothing when there is no network. When an exception is given, its stack text is
        // appended to info and a location is built from stack frame 1. The report is posted with
        // request code 10108 and this activity as the callback.
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams params = UrlUtils.putSaveParam(null);
            if (obj != null) {
                info = info + ", ErrorInfo:" + StringUtils.getStackMsg(obj);
                String location = String.format("ClassName:%s, MethodName:%s, LineNumber:%s",
                        obj.getStackTrace()[1].getClassName(),
                        obj.getStackTrace()[1].getMethodName(),
                        obj.getStackTrace()[1].getLineNumber());
                params.put("location", location);
            }
            params.put("info", info);
            String url = UrlUtils.formatUrl("log", "reportErrorInfo");
            httpClient.postRequest(10108, url,
                    UrlUtils.encodeRP(params), this);
        }
    }

    /**
     * 功能描述：上报到服务器
     *
     * @param info
     */
    protected void reportError(String info) {
        reportError(info, (Exception) null);
    }

    /**
     * 发送ui消息
     *
     * @param msg
     */
    @Override
    public void sendUIMessage(Message msg) {
        // Creates a new handler if onDestroy or an early call left it null.
        if (parentHandler == null) {
            parentHandler = new ParentHandler(this);
        }
        parentHandler.sendUIMessage(msg);
    }

    @Override
    public void sendMessage(Message msg) {
        if (parentHandler == null) {
            parentHandler = new ParentHandler(this);
        }
        parentHandler.sendMessage(msg);
    }

    public void unLockView() {
        // Enables every view that lockView recorded, then clears the list so the next lock starts
        // empty.
        for (Iterator<View> iterator = lockedViews.iterator(); iterator
                .hasNext();) {
            View viewItem = iterator.next();
            viewItem.setEnabled(true);
        }
        lockedViews.clear();
    }

    @Override
    public void startActivity(Intent intent) {
        // FLAG_ACTIVITY_CLEAR_TOP is added to the flags the caller put on the intent.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // The slide-in animation runs only when a SlidingBackLayout has been set.
        if (slidingBackLayout != null){
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
        }
    }

    /**
     * 显示状态栏
     */
    public void showStatusBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clears only the fullscreen bit that hideStatusBar sets.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

    public void setShareValue(Context context, String settingKey, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(settingKey, value);
        // commit writes the value synchronously and returns only once the write is done.
        editor.commit();
    }

    /**
     * 功能描述：显示加载弹出框
     *
     * @param message
     */
    protected void showProgressWithDelay(String message, int delaySec) {
        // delaySec becomes maxTime, so the dialog closes itself after that many seconds; for
        // example, 3 closes it after 3000 ms.
        progress(message, delaySec, 0);
    }

    /**
     * 请求使用系统的doc进行读取
     * @param requestCode
     */
    public void showOpenDocumentTree(int requestCode, String pathName) {
        final Intent intent;
        // From API 24, access to the volume holding pathName is requested directly. If that path
        // has no volume, or on older versions, a plain ACTION_OPEN_DOCUMENT_TREE picker is started
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager manager;
            manager = getSystemService(StorageManager.class);
            StorageVolume volume = manager.getStorageVolume(new File(pathName));
            if (volume == null) {
                intent = null;
            } else {
                intent = volume.createAccessIntent(null);
            }
        } else {
            intent = null;
        }
        startActivityForResult(intent == null ? new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE) : intent, requestCode);
    }

    // 设置statusbar背景色
    protected void setStatusBarColor2(int color){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // The last color is kept in the static RunnerApplication.curActivityStatusBarColor,
            // and setStatusBarColor is called only when the new color differs from it.
            if(color != RunnerApplication.curActivityStatusBarColor){
                RunnerApplication.curActivityStatusBarColor = color;
                getWindow().setStatusBarColor(color);
            }
        }
    }
}
