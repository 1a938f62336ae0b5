/*
 * Base fragment that inflates a subclass-chosen layout once, checks for a logged-in user, and then
 * runs initViews and initData. Progress, confirm and alert requests are packed into Messages with
 * codes 8020 to 8023 and sent through the ParentHandler's sendUIMessage. handleUIMessage
 * dispatches on those codes to private methods that build the dialogs. Network callbacks hide the
 * progress dialog and toast any server error text. Preferences, the ParentHandler and the cached
 * activity are set up in onAttach and onCreate, so most helpers need those to have run.
 */
package com.lanbevex.android.framework.context.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.util.List;

import org.json.JSONObject;

public class BaseFragment extends Fragment implements IFrameContext,
		IParentContext {
	/**
	 * Used as the log tag when checkLoginRequired redirects to login.
	 */
	private final static String TAG = "ChuangYiPaoBu-" + BaseFragment.class.getSimpleName();
	/**
	 * uploadErrorLog posts through this client and passes this fragment as the callback.
	 */
	protected HttpClient httpClient = HttpClient.instances();

	/**
	 * Created lazily by progressEvent and reused for every later progress request.
	 */
	private ThemeProgressDialog themeProgressDialog = null;

	private FrameHandler frameHandler = new FrameHandler(this);
	/**
	 * Set in onCreate and nulled in onDestroy; the send methods recreate it when they find it
	 * null.
	 */
	private ParentHandler parentHandler = null;

	protected Activity activity;
	protected UserBean userBean = null;
	protected Gson gson = new Gson();

	protected ViewGroup rootView;
	protected LayoutInflater layoutInflater;

	protected ViewGroup contentLayout;
	protected TextView titleView;

	/**
	 * Subclasses must set a real layout id before onCreateView, because the inflate call uses it
	 * directly.
	 */
	protected int layoutId = -1;
	/**
	 * Assigned in onCreate and nulled in onDestroy; the share-value helpers only work between
	 * those two calls.
	 */
	private SharedPreferences preferences = null;
	/**
	 * Only ever written false, in onStop, when the app has left the foreground.
	 */
	private boolean isActive = true;


	@Override
	public int handleErrorMessage(int requestCode, Object obj) {
		hideProgress();
		if (obj != null) {
			JSONObject json = (JSONObject) obj;
			if (json.has("msg")) {
				String errorMsg = json.optString("msg");
				if(!StringUtils.isEmpty(errorMsg)) {
					if(errorMsg.contains("Error 302")) {
						showWarnToast("网络连接失败");
						hideProgress();
					}else{
						showErrorToast(errorMsg);
					}
				}
			}
		}
		return 1;
	}

	@Override
	public int handleSuccessMessage(int requestCode, Object obj) {
		hideProgress();
		return 1;
	}

	@Override
	public void handleUIMessage(Message msg) {
		int msgType = msg.what;
		switch (msgType) {
			case 8020:
				progressEvent(msg.obj.toString(), msg.arg1,msg.arg2);
				break;
			case 8021:
				cancelProgressEvent();
				break;
			case 8022:
				confirmEvent((CustomDialogMsg) msg.obj);
				break;
			case 8023:
				alertEvent((CustomAlertMsg) msg.obj);
				break;
			default:
				break;
		}
	}

	@Override
	public void handleNormalMessage(Message msg) {
	}

	@Override
	public void notifyDataChanged(int requestCode, JSONObject obj) {
	}

	@Override
	public void cancelDialog() {
	}

	@Override
	public String getContextKey() {
		return this.toString();
	}

	@Override
	public FrameHandler getFrameHandler() {
		return this.frameHandler;
	}

	/**
	 * Requires an attached activity, since getFrameApplication returns null without one. The
	 * method returns true only if a process named after the package is at IMPORTANCE_FOREGROUND,
	 * and a null process list counts as background.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) getFrameApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getFrameApplication().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Context getParentContext() {
		return activity;
	}

	@Override
	public ParentHandler getParentHandler() {
		return this.parentHandler;
	}

	public String getShareValue(Context context, String key) {
		// A missing key yields the empty string.
		return getShareValue(context, key, "");
	}

	@Override
	public Context getFrameContext() {
		return activity;
	}

	protected void onBackClick(View view) {
		activity.finish();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Other context types leave activity unset, yet onCreate and most helpers dereference it.
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Applies only above LOLLIPOP. setSystemUiVisibility replaces the whole flag set on the
        // decor view rather than adding to it.
        if (Build.VERSION.SDK_INT> Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

		parentHandler = new ParentHandler(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
	}
	/**
	 * Returns null while the fragment has no activity.
	 */
	protected final FrameApplication getFrameApplication() {
		if (activity==null)
			return null;
		else
			return (FrameApplication) activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The root view is cached, so a repeated onCreateView returns the same view. In that case
		// registration, the login check and initialization are not run again.
		if (rootView == null) {
			this.layoutInflater = inflater;
			rootView = (ViewGroup) inflater.inflate(layoutId, container, false);
			getFrameApplication().addBaseContext(this);

			userBean = RunnerApplication.getUserBean();
			// With no user, login is started with request code 10131, and initViews and initData
			// are skipped. Because rootView is now non-null, a later onCreateView will not run
			// them either.
			if (userBean==null) {
				checkLoginRequired(10131); // 如果没有登录，则不加载数据
			} else {
				initViews();
				initData();
			}
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Failures while unregistering are swallowed so the fields below are still cleared and
		// super.onDestroy still runs.
		try {
			ActivityTack.getInstanse().removeActivity(activity);
			getFrameApplication().removeContext(this);
		} catch (Exception e) {
		}
		frameHandler = null;
		parentHandler = null;
		preferences = null;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// removeContext is also called from onDestroy, so a normal teardown calls it twice.
		getFrameApplication().removeContext(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Records the time the app went to the background in RunnerApplication.
		if (!isAppOnForeground()) {
			isActive = false;
			RunnerApplication.setOldDate(DateUtils.getNow());
		}
	}

	@Override
	public void sendMessage(int msgType) {
		sendMessage(msgType, "");
	}

	@Override
	public void sendMessage(int msgType, String errorMsg) {
		Message msg = Message.obtain();
		msg.what = msgType;
		msg.obj = errorMsg;
		sendMessage(msg);
	}

	@Override
	public void sendMessage(Message msg) {
		// Lazily recreates the handler, so messages still go out if sent before onCreate or after
		// onDestroy.
		if (parentHandler == null)
			parentHandler = new ParentHandler(this);
		parentHandler.sendMessage(msg);
	}

	@Override
	public void sendUIMessage(int msgType) {
		sendUIMessage(msgType, "");
	}

	@Override
	public void sendUIMessage(int msgType, String errorMsg) {
		Message msg = Message.obtain();
		msg.what = msgType;
		msg.obj = errorMsg;
		sendUIMessage(msg);
	}

	@Override
	public void sendUIMessage(Message msg) {

		if (parentHandler == null)
			parentHandler = new ParentHandler(this);
		parentHandler.sendUIMessage(msg);
	}

	public void setShareValue(Context context, String key, String value) {
		// commit writes synchronously and uses the preferences field, which is null outside
		// onCreate to onDestroy.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}


	@Override
	public void startActivity(Intent intent) {
		// FLAG_ACTIVITY_CLEAR_TOP is added to the flags the caller put on the intent.
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	protected void setStatusBarColor4(int curFragmentStatusBarColor) {
		// The last applied color lives in a static field on RunnerApplication that every fragment
		// shares. A fragment asking for the color already on the window skips the
		// setStatusBarColor call.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

			if (curFragmentStatusBarColor != RunnerApplication.curFragmentStatusBarColor) {
				RunnerApplication.curFragmentStatusBarColor = curFragmentStatusBarColor;
				activity.getWindow().setStatusBarColor(curFragmentStatusBarColor);
			}
		}
	}

	/**
	 * Runs after initViews from onCreateView, and only when a user is logged in.
	 */
	protected void initData() {

	};

	protected void initData2() {
		showProgress("");
	}


	private String getShareValue(Context context, String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/**
	 * Every id is looked up optionally, and the back and top-right buttons get listeners only if
	 * present. contentLayout must be found here, because progressEvent builds its dialog from its
	 * context.
	 */
	protected void initViews() {
		RelativeLayout topLayout =  (RelativeLayout) rootView.findViewById(R.id.top_lay);
		contentLayout= (ViewGroup)  rootView.findViewById(R.id.lay_content);
		titleView = (TextView) rootView.findViewById(R.id.txt_top_title);
		if (topLayout!=null) {
			View ibBack = topLayout.findViewById(R.id.image_btn_back);
			if(ibBack != null) {
				ibBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackClick(v);
					}
				});
			}
			View topRightView = topLayout.findViewById(R.id.btn_top_right);
			if(topRightView != null) {
				topRightView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onTopRightClick(v);
					}
				});
			}
		}
	}

	protected void setBackVisible(boolean isVisible) {
		int status = View.GONE;
		if (isVisible)
			status = View.VISIBLE;
		// Unlike initViews, this assumes image_btn_back exists in the layout.
		View ibBack = rootView.findViewById(R.id.image_btn_back);
		ibBack.setVisibility(status);
	}

	protected void setTitleText(String title) {
		// titleView is only assigned by initViews, so this must come after it.
		titleView.setText(title);
	}


	/**
	 * Returns true after starting LoginActivity for a result under requestCode, or false when a
	 * user exists.
	 */
	protected boolean checkLoginRequired(int requestCode) {
		if (RunnerApplication.getUserBean() == null) {
			LogUtils.LogD(TAG, "needByLogin-LoginActivity");
			startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
			return true;
		}
		return false;
	}

	protected void onTopRightClick(View view) {

	}

	protected void reportError(String desc) {
		uploadErrorLog(desc,null);
	}
	/**
	 * Does nothing without a network. When ex is given, its stack text is appended to info and
	 * frame index 1 of its trace is sent as "location", which needs a trace of at least two
	 * frames. The response returns to this fragment's handlers under request code 10108.
	 */
	protected void uploadErrorLog(String desc, Exception ex) {

		if (!RunnerApplication.isNetworkAvailable(activity))
			return;
		RequestParams rp = UrlUtils.putSaveParam(null);
		String info = desc;
		if (ex!=null) {
			info += ", ErrorInfo:" + StringUtils.getStackMsg(ex);
			rp.put("location", String.format("ClassName:%s, MethodName:%s, LineNumber:%s",
					ex.getStackTrace()[1].getClassName(),
					ex.getStackTrace()[1].getMethodName(),
					ex.getStackTrace()[1].getLineNumber()));
		}
		rp.put("info", info);
		httpClient.postRequest(10108, UrlUtils.formatUrl("log", "reportErrorInfo"),
				UrlUtils.encodeRP(rp), this);
	}


	protected void showProgress(String msg) {
		// Zero auto-close time means the dialog stays open, and zero cancelable means it can't be
		// dismissed by the user.
		progress(msg, 0, 0);
	}
	protected void showDefaultProgress() {
		// An empty text shows the default "正在加载…".
		showProgress("");
	}
	/**
	 * Closing goes through the same message path as showing, as code 8021 handled by
	 * handleUIMessage.
	 */
	protected void hideProgress() {
		Message msg = Message.obtain();
		msg.what = 8021;
		sendUIMessage(msg);
	}

	/**
	 * 显示成功提示
	 *
	 * @param msg
	 */
	protected void showSuccessToast(String msg) {
		ToastyUtils.toastSuccess(msg);
	}

	protected void showToast(String msg) {
		ToastyUtils.toastNormal(msg);
	}

	/**
	 * 显示失败提示
	 *
	 * @param msg
	 */
	protected void showErrorToast(String msg) {
		ToastyUtils.toastError(msg);
	}

	/**
	 * 显示警告提示
	 *
	 * @param msg
	 */
	protected void showWarnToast(String msg) {
		ToastyUtils.toastWarn(msg);
	}

	/**
	 * 进度窗
	 */
	private void progressEvent(String msg, int autoCloseTime, int cancelable) {
		if (themeProgressDialog == null) {
			// Uses contentLayout's context, so this fails if initViews did not find lay_content.
			themeProgressDialog = new ThemeProgressDialog(
					contentLayout.getContext());
		}
		boolean isCancelable = false;
		if (cancelable == 1)
			isCancelable = true;
		themeProgressDialog.setCancelable(isCancelable);
		if (StringUtils.isEmpty(msg))
			msg = "正在加载…";
		themeProgressDialog.updateMsg(msg);
		// For example, arg1 = 3 schedules a dismiss after 3000 ms on the current thread's looper.
		// The timer skips dismissing if the dialog is already hidden.
		if (autoCloseTime > 0) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (themeProgressDialog != null
							&& themeProgressDialog.isShowing())
						themeProgressDialog.dismiss();
				}
			}, autoCloseTime * 1000);
		}
		// The dialog object is reused, so a second 8020 updates its text and cancelable flag and
		// shows it again.
		themeProgressDialog.show();
	}

	/**
	 * 取消进度窗
	 */
	private void cancelProgressEvent() {
		// Does nothing if the dialog was never created or is already hidden.
		if (themeProgressDialog != null && themeProgressDialog.isShowing()) {
			themeProgressDialog.dismiss();
		}
	}

	/**
	 * 进度窗
	 *
	 * @param msg	   提示文本
	 * @param closeTime 自动关闭时间
	 */
	private void progress(String msg, int closeTime, int cancelable) {
		// arg1 carries the auto-close seconds and arg2 the cancelable flag, 1 meaning cancelable.
		Message m = Message.obtain();
		m.what = 8020;
		m.arg1 = closeTime;
		m.arg2 = cancelable;
		m.obj = msg;
		sendUIMessage(m);
	}

	/**
	 * 显示确认窗
	 *
	 * @param title
	 * @param txt
	 * @param listener
	 * @param okTxt
	 * @param cancelTxt
	 */
	protected void showConfirmDialog(String title, String txt,
									 DialogContext.OnDialogClickListener listener, String okTxt, String cancelTxt) {
		// The dialog itself is only built when handleUIMessage receives code 8022.
		CustomDialogMsg cd = new CustomDialogMsg(title, txt, listener, okTxt,
				cancelTxt);
		Message m = Message.obtain();
		m.what = 8022;
		m.obj = cd;
		sendUIMessage(m);
	}

	/**
	 * 显示确认窗
	 */
	private void confirmEvent(CustomDialogMsg msg) {
		String txt = msg.getMsg();
		DialogContext.OnDialogClickListener listener = msg.getListener();
		String okTxt = msg.getOkTxt();
		String cancelTxt = msg.getCancelTxt();
		String titleTxt = msg.getTitleTxt();
		// An empty text or a null listener produces a warning toast instead of a dialog.
		if (StringUtils.isEmpty(txt)) {
			showWarnToast("请提供提示信息");
			return;
		}
		if (null == listener) {
			showWarnToast("需要实现确定按钮逻辑");
			return;
		}
		// Only constructs the DialogContext with the activity; the instance is not kept.
		new DialogContext(activity, titleTxt, txt, listener, okTxt, cancelTxt);
	}


	/**
	 * 显示提示窗
	 *
	 * @param msg
	 */
	protected void showAlert(String msg) {
		showAlertWithTitle("", msg);
	}

	/**
	 * 显示提示窗
	 *
	 * @param msg
	 */
	protected void showAlertWithTitle(String title, String msg) {
		showAlertWithListener(title, msg, null);
	}

	/**
	 * 显示提示窗
	 *
	 * @param msg
	 * @param listener
	 */
	protected void showAlertWithListener(String title, String msg,
										 AlertContext.OnAlertClickListener listener) {
		// The dialog itself is only built when handleUIMessage receives code 8023.
		CustomAlertMsg cd = new CustomAlertMsg(msg, listener);
		Message m = Message.obtain();
		m.what = 8023;
		m.obj = cd;
		sendUIMessage(m);
	}

	/**
	 * 显示提示窗
	 */
	private void alertEvent(CustomAlertMsg msg) {
		String txt = msg.getMsg();
		AlertContext.OnAlertClickListener l = msg.getListener();
		// Empty text produces a warning toast instead; a null listener is passed on as is.
		if (StringUtils.isEmpty(txt)) {
			showWarnToast("请提供提示信息");
			return;
		}
		new AlertContext(activity, txt, l);
	}
}
