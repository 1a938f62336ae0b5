/*
 * Base activity that registers itself with ActivityTack and the FrameApplication context list for
 * its whole lifetime, sets the layout named by contentLayoutId and wires an optional top bar.
 * Toasts, alert dialogs and a full-screen progress overlay are requested through post* methods.
 * These send numbered messages (8011 to 8015) to parentHandler, whose *Event methods then run on
 * the main looper, so callers on other threads can use them. The progress overlay is a lazily
 * inflated view laid over lay_content, and while it shows, the top-right button is disabled
 * through lockedViews. Error responses with an errorMsg become centered toasts, and reportError
 * posts failures to a log endpoint.
 */
package com.lanbevex.android.framework.context.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.context.IFrameContext;
import com.lanbevex.android.framework.context.application.FrameApplication;
import com.lanbevex.android.framework.handler.FrameHandler;
import com.lanbevex.android.framework.net.HttpClient;
import com.lanbevex.android.framework.view.SlidingBackLayout;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseLoginActivity extends Activity implements IFrameContext{
	protected TextView topTitle;
	protected SlidingBackLayout slidingBackLayout;

	protected HttpClient httpClient = HttpClient.instances();
	protected Gson gson = new Gson();

	/**
	 * Layout resource passed to setContentView in onCreate. A subclass sets it, and
	 * backgroundResId and topBarBackgroundResId, before super.onCreate runs, because all three are
	 * read during that call.
	 */
	protected int contentLayoutId = -1;
	protected ViewGroup contentLayout;
	protected View progressView;
	/**
	 * Views disabled while the progress overlay shows. unLockView re-enables every entry and
	 * empties the list. A view locked twice appears twice.
	 */
	protected ArrayList<View> lockedViews = new ArrayList<View>();
	protected LayoutInflater inflater;
	/**
	 * Gravity of the current short and long toast, or -1 while none is recorded. A request with a
	 * different gravity makes that toast be rebuilt.
	 */
	private int gravity = - 1;
	private int longGravity = - 1;

	protected Toast toast;
	protected Toast longToast;
	
	private AlertDialog alertDialog = null;

	// 传递上下文之外的数据使用
	private FrameHandler frameHandler = new FrameHandler(this);

	/**
	 * A value of -1 leaves the background from the layout unchanged. Any other value is applied in
	 * initViews.
	 */
	protected int backgroundResId = -1;
	protected int topBarBackgroundResId = -1;

	@Override
	public void cancelDialog(){
		postHideProgress();
	}

    @Override
    public String getContextKey() {
        // Uses toString as the key, which unless overridden is the class name and hash code of
        // this instance.
        return this.toString();
    }

	@Override
	public Context getFrameContext() {
		return this;
	}

    @Override
    public int handleSuccessMessage(int requestCode, Object dataResponseObject){
        return 1;
    }

    @Override
    public int handleErrorMessage(int requestCode, Object dataResponseObject)
    {
        // The response is cast to JSONObject, so a non-null value of another type throws
        // ClassCastException. Only the errorMsg field is read, and an empty or absent one shows
        // nothing. The method returns 1 like handleSuccessMessage.
        if(dataResponseObject != null){
            JSONObject responseObject     =   (JSONObject)dataResponseObject;
            String msg              =   responseObject.optString("errorMsg");

            if(!TextUtils.isEmpty(msg)){
                showCenterToast(msg);
            }

        }
        return 1;
    }

    @Override
    public void notifyDataChanged(int requestCode, JSONObject data) {
    }

	@Override
	public FrameHandler getFrameHandler() {
		return frameHandler;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(slidingBackLayout!=null) {
			// Only when slidingBackLayout is set, the closing transition gives the revealed screen
			// no animation and plays base_slide_remain on this one.
			overridePendingTransition(0, R.anim.base_slide_remain);
		}
	}
	
	protected final FrameApplication getFrameApplication() {
		return (FrameApplication) getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both registrations are undone in onDestroy before super.onDestroy.
		ActivityTack.getInstanse().addActivity(BaseLoginActivity.this);
		getFrameApplication().addBaseContext(this);

		inflater = LayoutInflater.from(this);
		// contentLayoutId must already name a layout here. initViews, called next, finds its views
		// by id in this content view.
		setContentView(contentLayoutId);
		initViews();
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
	protected void onDestroy() {
		ActivityTack.getInstanse().removeActivity(BaseLoginActivity.this);
		getFrameApplication().removeContext(this);
		super.onDestroy();
	}

	protected void initViews() {
		// Every view here is optional. A missing id leaves the field null and skips its wiring, so
		// a layout without a top bar or lay_content still loads.
		contentLayout = (ViewGroup) findViewById(R.id.lay_content);
		if (backgroundResId != -1 && contentLayout != null) {
			contentLayout.setBackgroundResource(backgroundResId);
		}

		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.top_lay);
		topTitle = (TextView) findViewById(R.id.txt_top_title);

		if (topBar != null) {
			if (topBarBackgroundResId != -1) {
				topBar.setBackgroundResource(topBarBackgroundResId);
			}

			// The back and right buttons are searched in the whole window, but they are wired only
			// when top_lay exists.
			View backBtn = findViewById(R.id.image_btn_back);

			if (backBtn != null) {
				backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackClick(v);
					}
				});
			}

			View topRightBtn = findViewById(R.id.btn_top_right);
			if (topRightBtn != null) {
				topRightBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onTopRightClick(v);
					}
				});
			}
		}
	}
	
    // 8011/8012: 提示, 8013: 对话框, 8014/8015: 显示/隐藏进度
    private Handler parentHandler = new Handler() {
        // Runs on the looper of the thread that built the activity, so view work happens there
        // even when post* was called from elsewhere. Codes 8011 to 8013 call toString on msg.obj,
        // so the text must not be null.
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

	protected void showCenterToast(String msg) {
		postToast(Gravity.CENTER, msg);
	}
	
	protected void postToast(int gravity,  String msg) {
		Message msgHandler = Message.obtain();
		msgHandler.what = 8011;
		msgHandler.arg1 = gravity;
		msgHandler.obj = msg;
		parentHandler.sendMessage(msgHandler);
	}
	
	protected void showCenterLongToast(String msg) {
		postLongToast(Gravity.CENTER, msg);
	}
	
	protected void postLongToast(int gravity,  String msg) {
		Message msgHandler = Message.obtain();
		msgHandler.what = 8012;
		msgHandler.arg1 = gravity;
		msgHandler.obj = msg;
		parentHandler.sendMessage(msgHandler);
	}
	
	protected void showTopLongToast(String msg) {
		postLongToast(Gravity.TOP | Gravity.CENTER_HORIZONTAL, msg);
	} 
	
    private void showToastEvent(int gravity, String msg)
    {
        int xOffer = 0;
        int yOffer = 0;

        // The toast is built once and then reused. A new gravity cancels it and builds another.
        // Only that rebuild branch stores the gravity, so after the very first toast the field is
        // still -1 and the next request rebuilds as well.
        if(toast == null){
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }else if(this.gravity != gravity){
            this.toast.cancel();
            toast = null;
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            this.gravity = gravity;
        }

        // Offsets come from bit tests, not equality. Gravity.CENTER is 0x11: 0x11 & LEFT (0x03) =
        // 0x01, 0x11 & BOTTOM (0x50) = 0x10 and 0x11 & TOP (0x30) = 0x10. A centered toast
        // therefore gets x 20, and y 20 because the TOP test runs last and overrides the 40 from
        // BOTTOM.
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
        toast.setText(msg);
        toast.show();
    }

    private void showLongToastEvent(int gravity, String msg)
    {
        int xOffer = 0;
        int yOffer = 0;

        // Same reuse and offset rules as showToastEvent, but kept in longToast and longGravity, so
        // short and long toasts do not cancel each other.
        if(longToast == null){
            longToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        }else if(this.longGravity != gravity){
            longToast.cancel();
            longToast = null;
            longToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
            this.longGravity = gravity;
        }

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
        longToast.setText(msg);
        longToast.show();
    }
    
    /**
     * True when any running process named after this package reports IMPORTANCE_FOREGROUND. A null
     * process list counts as not in the foreground.
     */
    public boolean isAppOnForeground() {  
    	ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
    	String packageName = getApplicationContext().getPackageName();  
    	List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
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

	/**
	 * 报告异常
	 */
	protected void reportError(String error, Exception e){
		// Nothing is sent without a network connection.
		if(!RunnerApplication.isNetworkAvailable(this))
        	return;

        RequestParams rp = UrlUtils.putSaveParam(null);
		if (e != null) {

			error += ", ErrorInfo:" + StringUtils.getStackMsg(e); // 加上异常详细信息

			// Frame 1 of the trace is used as the location, since frame 0 is where the exception
			// was created. The trace must have at least two frames.
			String location = String.format("ClassName:%s, MethodName:%s, LineNumber:%s",
					e.getStackTrace()[1].getClassName(),
					e.getStackTrace()[1].getMethodName(),
					e.getStackTrace()[1].getLineNumber());

			rp.put("location", location);
		}

        rp.put("info", error);
        // The report is posted under request code 10108, with this activity passed along with the
        // request.
        httpClient.postRequest(10108, UrlUtils.formatUrl("log", "reportErrorInfo"), UrlUtils.encodeRP(rp), this);
	}

	protected void onBackClick(View v) {
		finish();
	}

	protected void onTopRightClick(View v) {

	}

	protected View getProgressView() {
		if (progressView != null)
			return progressView;

		// Inflated without a parent. The view stays cached until cancelFullProgressViewEvent
		// clears it, so each show after a hide inflates a fresh copy.
		progressView = inflater.inflate(R.layout.show_progress_lay, null);
        final ImageView progressImage = (ImageView) progressView.findViewById(R.id.img_progress);
        final AnimationDrawable drawable = (AnimationDrawable) progressImage.getDrawable();
        // Starts the frame animation when the image is about to draw and again on each later draw
        // pass. Returning true lets each draw go ahead.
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
		try
		{
			// A call builds a dialog when none is showing, and calls while one shows replace its
			// message. The dialog dismisses itself after 8000 ms if it is still showing.
			if(alertDialog == null || !alertDialog.isShowing()){
				final AlertDialog dialog = new AlertDialog.Builder(this).setMessage(msg).show();
				alertDialog = dialog;
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(dialog.isShowing()){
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
		Message msgHandler = Message.obtain();
		msgHandler.what = 8014;
		parentHandler.sendMessage(msgHandler);
	}

	private void showFullProgressViewEvent() {
		if (contentLayout != null) {
			// A view can have only one parent, so it is detached from any earlier one before
			// addView. Index -1 appends it as the last child, drawn above the others, and
			// MATCH_PARENT makes it cover lay_content.
			if (getProgressView().getParent() != null) {
				((ViewGroup) getProgressView().getParent())
						.removeView(getProgressView());
			}

			contentLayout.addView(getProgressView(), -1,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

			// Each show locks the top-right button again, so it may be listed more than once.
			// unLockView clears every entry.
			View topRightBtn = findViewById(R.id.btn_top_right);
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
		// Unlocking runs even when no overlay exists, so a hide without a show still re-enables
		// locked views.
		unLockView();
		if (contentLayout != null && progressView != null) {

            final ImageView progressImage = (ImageView) progressView.findViewById(R.id.img_progress);
            final AnimationDrawable drawable = (AnimationDrawable) progressImage.getDrawable();
            // The animation is stopped and its callback dropped before the view is removed.
            // progressView is nulled so the next show inflates a new one.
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

	@Override
	public void startActivity(Intent intent) {
		// FLAG_ACTIVITY_CLEAR_TOP is added to the flags the caller put on the intent.
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// The slide-in and still exit animations apply only when slidingBackLayout is set.
		if(slidingBackLayout!=null) {
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
		}
	}
}
