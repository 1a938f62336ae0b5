/*
 * Base fragment that mirrors the activity base: toasts, alert dialogs and a full-screen progress
 * overlay are requested through post* methods that send codes 8011 to 8015 to parentHandler, whose
 * *Event methods then work on the views. It inflates layoutId once into rootView and stays
 * registered with FrameApplication until onDetach. Setup depends on a logged-in user: with none,
 * needByLogin opens LoginActivity, and initViews runs only once onActivityResult finds a user.
 * initViews also builds the reusable toasts, so toast display assumes it has run. activity,
 * captured in onAttach, is used for dialogs, toasts, the login intent and the top-right button
 * lookup.
 */
package com.lanbevex.android.framework.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.center.LoginActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.context.IFrameContext;
import com.lanbevex.android.framework.context.application.FrameApplication;
import com.lanbevex.android.framework.handler.FrameHandler;
import com.lanbevex.android.framework.net.HttpClient;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class BaseFragment extends Fragment implements IFrameContext {
    /**
     * Set in onAttach only when the context is an Activity. getFrameContext, getFrameApplication,
     * dialogs and toasts all depend on it.
     */
    protected Activity activity;
    protected ViewGroup rootView;
    protected HttpClient httpClient = HttpClient.instances();
    protected TextView topTitle;

	/**
	 * Layout resource inflated in onCreateView. A subclass sets it before the view is first
	 * created.
	 */
	protected int layoutId = -1;
	protected ViewGroup contentLayout;
	protected View progressView;
	protected ArrayList<View> extraViews = new ArrayList<View>();
    protected ArrayList<View> lockedViews = new ArrayList<View>();
	protected LayoutInflater inflater;
    /**
     * Each is -1 until the first toast of its kind records a gravity. A later, different gravity
     * rebuilds that toast.
     */
    private int gravity = - 1;
    private int longGravity = - 1;

    protected Toast toast;
    protected Toast longToast;

    private AlertDialog alertDialog = null;

    /**
     * Read from RunnerApplication when the view is created and again after the login screen
     * returns. While it is null, initViews has not run.
     */
    protected UserBean userBean = null;
	// 传递上下文之外的数据使用
	private FrameHandler frameHandler = new FrameHandler(this);

    // 8011/8012: 提示, 8013: 对话框, 8014/8015: 显示/隐藏进度
    private Handler parentHandler = new Handler() {
        // Runs on the looper of the thread that created the fragment. Codes 8011 to 8013 need
        // non-null text in obj, since toString is called on it.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8013:
                alertEvent(msg.obj.toString());
                break;
                case 8014:
                showFullProgressViewEvent();
                break;
                case 8015:
                cancelFullProgressViewEvent();
                break;
                case 8011:
                showToastEvent(msg.arg1, msg.obj.toString());
                    break;
                case 8012:
                    showLongToastEvent(msg.arg1, msg.obj.toString());
                    break;
            }
        }
    };

	@Override
	public void cancelDialog() {
		postHideProgress();
	}

    @Override
    public String getContextKey() {
        return this.toString();
    }

	@Override
	public Context getFrameContext() {
		// Returns the attached activity, which is null before onAttach.
		return activity;
	}

    @Override
    public FrameHandler getFrameHandler() {
        return frameHandler;
    }

    protected final FrameApplication getFrameApplication() {
        return (FrameApplication) activity.getApplication();
    }

    protected void initViews() {
		// All lookups are in rootView, and the two buttons are searched only inside top_lay.
		// Missing views leave fields null and skip their wiring.
		RelativeLayout topBar = (RelativeLayout) rootView.findViewById(R.id.top_lay);
		contentLayout = (ViewGroup) rootView.findViewById(R.id.lay_content);
		topTitle = (TextView) rootView.findViewById(R.id.txt_top_title);

		if (topBar != null) {
			View backBtn = topBar.findViewById(R.id.image_btn_back);

			if (backBtn != null) {
				backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackClick(v);
					}
				});
			}

			View topRightBtn = topBar.findViewById(R.id.btn_top_right);
			if (topRightBtn != null) {
				topRightBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onTopRightClick(v);
					}
				});
			}
		}

        // Built here because they need activity, which is only set once the fragment is attached.
        // The show*Event methods rely on these toasts being non-null.
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        longToast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
	}

    @Override
    public int handleErrorMessage(int requestCode, Object data) {
        // Unlike the activity base, the text comes from the msg field. A value that is not a
        // JSONObject throws ClassCastException on the cast. The method returns 1 in every case.
        if (data != null) {
            JSONObject jsonObject = (JSONObject) data;
            String errorMsg = jsonObject.optString("msg");

            if (!TextUtils.isEmpty(errorMsg)) {
                postCenterToast(errorMsg);
            }
        }
        return 1;
    }

    @Override
    public int handleSuccessMessage(int requestCode, Object dataResponseObject){
        return 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void notifyDataChanged(int requestCode, JSONObject data) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
  	public void onResume() {
  		super.onResume();
  	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept across onCreateView calls, so inflation, registration and the login
        // check happen once per fragment instance. The inflater saved here is later used by
        // getProgressView.
        if (rootView == null) {
            this.inflater = inflater;
            rootView = (ViewGroup) inflater.inflate(layoutId, container, false);
            getFrameApplication().addBaseContext(this);
            userBean = RunnerApplication.getUserBean();

            // With no user, the login screen opens under request code 10131 and initViews waits
            // until it returns with a user. toast, longToast, contentLayout and topTitle stay null
            // until then.
            if(userBean == null){
                needByLogin(10131);
            }else
                initViews();
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked: login is judged only by whether RunnerApplication now holds a
        // user. If it still holds none, initViews is not run and nothing retries.
        if (requestCode == 10131 && userBean == null && rootView != null) {
            userBean = RunnerApplication.getUserBean();
            if (userBean != null) {
                initViews();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // getFrameApplication still works here because activity is never cleared.
        getFrameApplication().removeContext(this);
    }

    protected void onTopRightClick(View v) {

    }

    protected void onBackClick(View v) {
        // Back finishes the whole host activity, not just this fragment.
        activity.finish();
    }

    protected void reportError(String errorInfo){
        // Without an exception, only info is sent, with no location.
        reportError(errorInfo, null);
    }

    /**
     * 报告异常
     */
    protected void reportError(String info, Exception e){
        // Works like the activity version. Nothing is sent offline. With an exception, the stack
        // text is appended and frame 1 of the trace gives the location, so the trace needs at
        // least two frames. The report is posted as request code 10108.
        if(!RunnerApplication.isNetworkAvailable(activity))
            return;
        
        RequestParams rp = UrlUtils.putSaveParam(null);

        if (e != null) {
            info += ", ErrorInfo:" + StringUtils.getStackMsg(e); // 加上异常详细信息
            String location = String.format("ClassName:%s, MethodName:%s, LineNumber:%s",
                    e.getStackTrace()[1].getClassName(),
                    e.getStackTrace()[1].getMethodName(),
                    e.getStackTrace()[1].getLineNumber());
            rp.put("location", location);
        }

        rp.put("info", info);
        httpClient.postRequest(10108, UrlUtils.formatUrl("log", "reportErrorInfo"), UrlUtils.encodeRP(rp), this);
    }

    protected void onPrepare(){

    }

    protected void postCenterToast(String msg) {
        postToast(Gravity.CENTER, msg);
    }

    protected void postToast(int gravity,  String msg) {
        Message msgHandler = Message.obtain();
        msgHandler.what = 8011;
        msgHandler.arg1 = gravity;
        msgHandler.obj = msg;
        parentHandler.sendMessage(msgHandler);
    }

    private void showToastEvent(int gravity, String msg)
    {
        int xOffer = 0;
        int yOffer = 0;

        // There are three cases. The first call records the gravity and sets it on the toast from
        // initViews. A different gravity cancels and rebuilds the toast before setting it. The
        // same gravity reuses the toast as already positioned. For Gravity.CENTER (0x11), the bit
        // tests against LEFT 0x03, BOTTOM 0x50 and TOP 0x30 all pass, giving x 20 and y 20.
        if(this.gravity == -1){
            this.gravity = gravity;

            if((gravity&Gravity.LEFT)>0 || (gravity&Gravity.RIGHT)>0)
            {
                xOffer = 20;
            }

            if((gravity&Gravity.BOTTOM)>0)
            {
                yOffer = 40;
            }

            if((gravity&Gravity.TOP)>0)
            {
                yOffer = 20;
            }
            toast.setGravity(gravity, xOffer, yOffer);

        }else if(this.gravity != gravity){
            this.gravity = gravity;
            this.toast.cancel();
            toast = null;
            toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

            if((gravity&Gravity.LEFT)>0 || (gravity&Gravity.RIGHT)>0)
            {
                xOffer = 20;
            }

            if((gravity&Gravity.BOTTOM)>0)
            {
                yOffer = 40;
            }

            if((gravity&Gravity.TOP)>0)
            {
                yOffer = 20;
            }

            toast.setGravity(gravity, xOffer, yOffer);
        }

        // toast is null until initViews has run, for example while no user is logged in.
        toast.setText(msg);
        toast.show();
    }

    protected void postCenterLongToast(String msg) {
        postLongToast(Gravity.CENTER, msg);
    }

    protected void postLongToast(int gravity,  String msg) {
        Message msgHandler = Message.obtain();
        msgHandler.what = 8012;
        msgHandler.arg1 = gravity;
        msgHandler.obj = msg;
        parentHandler.sendMessage(msgHandler);
    }

    protected void postTopToast(String msg) {
        postToast(Gravity.TOP | Gravity.CENTER_HORIZONTAL, msg);
    }

    protected void postTopLongToast(String msg) {
        postLongToast(Gravity.TOP | Gravity.CENTER_HORIZONTAL, msg);
    }

    protected void postBottomLongToast(String msg) {
        postLongToast(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, msg);
    }

    private void showLongToastEvent(int gravity, String msg)
    {
        int xOffer = 0;
        int yOffer = 0;

        // Same three cases as showToastEvent, applied to longToast and longGravity, so short and
        // long toasts are positioned independently.
        if(this.longGravity == -1){
            this.longGravity = gravity;

            if((gravity&Gravity.LEFT)>0 || (gravity&Gravity.RIGHT)>0)
            {
                xOffer = 20;
            }

            if((gravity&Gravity.BOTTOM)>0)
            {
                yOffer = 40;
            }

            if((gravity&Gravity.TOP)>0)
            {
                yOffer = 20;
            }
            longToast.setGravity(gravity, xOffer, yOffer);

        }else if(this.longGravity != gravity){
            this.longGravity = gravity;
            longToast.cancel();
            longToast = null;
            longToast = Toast.makeText(activity, "", Toast.LENGTH_LONG);

            if((gravity&Gravity.LEFT)>0 || (gravity&Gravity.RIGHT)>0)
            {
                xOffer = 20;
            }

            if((gravity&Gravity.BOTTOM)>0)
            {
                yOffer = 40;
            }

            if((gravity&Gravity.TOP)>0)
            {
                yOffer = 20;
            }

            longToast.setGravity(gravity, xOffer, yOffer);
        }

        longToast.setText(msg);
        longToast.show();
    }

	protected View getProgressView() {
		if (progressView != null)
			return progressView;

		// Cached until cancelFullProgressViewEvent clears it, and inflated with the inflater saved
		// in onCreateView. The pre-draw listener starts the frame animation whenever the image is
		// about to draw.
		progressView = inflater.inflate(R.layout.show_progress_lay, null);

        final ImageView progressImage = (ImageView) progressView.findViewById(R.id.img_progress);
        final AnimationDrawable drawable = (AnimationDrawable) progressImage.getDrawable();
        progressImage.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        drawable.start();
                        return true;
                    }
                });

		return progressView;
	}

    protected void postAlert(String msg) {
        Message msgHandler = Message.obtain();
        msgHandler.what = 8013;
        msgHandler.obj = msg;
        parentHandler.sendMessage(msgHandler);
    }

    private void alertEvent(String msg){
        // Without an attached activity no dialog can be built, so the request is dropped.
        if(activity == null) return;

        try
        {
            if(alertDialog == null || !alertDialog.isShowing()){
                final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(msg).show();
                alertDialog = dialog;
                // A call with no dialog showing builds one, and later calls replace its message. It
                // dismisses itself after 8000 ms if the activity is still set and it is showing.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if(activity != null && dialog != null
                                && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                }, 8000);
            }else {
                alertDialog.setMessage(msg);
            }
        }catch(Exception e)
        {
            reportError("BaseFragment-alertEvent出错",e);
        }
	}

	protected void postShowProgress() {
        // 进度视图已存在时不再重复显示
        if(progressView != null) return;

		// progressView is created only when the 8014 message is handled, so two calls made before
		// that both send it. The second show then detaches and re-adds the same view.
		Message msgHandler = Message.obtain();
		msgHandler.what = 8014;
		parentHandler.sendMessage(msgHandler);
	}

	private void showFullProgressViewEvent() {
		if (contentLayout != null) {
			// A view can have only one parent, so it is removed from any earlier one first.
			// addView then appends it as the last child, covering lay_content.
			if (getProgressView().getParent() != null) {
				((ViewGroup) getProgressView().getParent())
						.removeView(getProgressView());
			}

			contentLayout.addView(getProgressView(), -1,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

			// Here the top-right button is looked up in the whole activity, not in rootView, so
			// the button found may lie outside this fragment's layout.
			View topRightBtn = activity.findViewById(R.id.btn_top_right);
			if (topRightBtn != null) {
				lockView(topRightBtn);
			}
		}
	}

	protected void postHideProgress() {
		Message msgHandler = Message.obtain();
		msgHandler.what = 8015;
		parentHandler.sendMessage(msgHandler);
	}

	private void cancelFullProgressViewEvent(){
		// Locked views are re-enabled even when no overlay is showing.
		unLockView();
		if (contentLayout != null && progressView != null) {
            final ImageView progressImage = (ImageView) progressView.findViewById(R.id.img_progress);
            final AnimationDrawable drawable = (AnimationDrawable) progressImage.getDrawable();
            // The animation is stopped and unhooked before the view is removed. progressView is
            // nulled so postShowProgress lets the next show through.
            drawable.stop();
            drawable.setCallback(null);

			contentLayout.removeView(progressView);
			progressView = null;
			System.gc();
		}
	}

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

	public boolean needByLogin(int requstCode) {
        // Returns true after launching LoginActivity for a result through this fragment, so the
        // result arrives in this fragment's onActivityResult. Returns false when a user is already
        // stored.
        if(RunnerApplication.getUserBean() == null){
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivityForResult(intent, requstCode);
            return true;
        }else {
            return false;
        }
    }

	@Override
	public void startActivity(Intent intent) {
        // FLAG_ACTIVITY_CLEAR_TOP is added to the flags the caller set. Unlike the activity base,
        // no transition is applied.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
