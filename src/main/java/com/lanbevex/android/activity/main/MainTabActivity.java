/*
 * Hosts the app's five bottom tabs in a FragmentTabHost, and checks at startup for a saved,
 * unfinished run to reopen. onCreate creates and registers a receiver for JPush message broadcasts
 * before the base setup runs, and onDestroy unregisters it. initData starts the recovery thread,
 * and initView builds the tabs and shows the privacy dialog until agreement has been stored. The
 * receiver turns "PublishTrace" and "ShareTrace" push messages into confirm dialogs that open a
 * trace page, unless a run is running or paused. Pressing back twice within two seconds, or
 * declining the privacy terms, sets result 10153 and finishes the activity.
 */
package com.lanbevex.android.activity.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import cn.jpush.android.api.JPushInterface;

import com.lanbevex.android.R;
import com.lanbevex.android.activity.center.InstructionsActivity;
import com.lanbevex.android.activity.map.CustomPlaygroundActivity;
import com.lanbevex.android.activity.map.CustomSystemTraceActivity;
import com.lanbevex.android.activity.map.PlaygroundRunActivity;
import com.lanbevex.android.activity.map.RunActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalRunningFile;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.context.activity.BaseFragmentActivity;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends BaseFragmentActivity
{
    private static final String TAG = "ChuangYiPaoBu-" + MainTabActivity.class.getSimpleName();
    /**
     * Public so other code can reach the tab host; it stays null until initView assigns it from
     * the layout's android.R.id.tabhost view.
     */
    public FragmentTabHost mTabHost;

    public MainTabActivity()
    {
        // layoutId is inherited from BaseFragmentActivity; setting it in the constructor gives it
        // a value before any lifecycle callback runs.
        layoutId = R.layout.main_tab_layout;
    }

    /**
     * 在独立线程中检查是否有本地保存的运行数据，存在则恢复到对应的跑步页面
     */
    private void getLocalData()
    {
        // The checks read saved run files, so they run on a new thread. Each path ends in one of
        // four ways: a return that leaves the files alone, deletion of the files, a broadcast to a
        // live service, or startActivity.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Intent intent;
                    intent = new Intent();

                    LogUtils.LogD(TAG, "getLocalData");

                    // The saved info must have exactly five fields: index 1 is the distance in
                    // meters, index 3 the run kind and index 4 the trace ID. A null array or any
                    // other length returns without deleting anything.
                    String[] strRetArr = LocalRunningFile.getRunDataInfo(getApplicationContext());
                    if (strRetArr == null || strRetArr.length !=5)
                        return;

                    LogUtils.LogD(TAG, StringUtils.join(strRetArr, "|"));

                    String startTime = LocalRunningFile.getStartTime(getApplicationContext());
                    // A record without a start time cannot be resumed, so every saved file is
                    // removed.
                    if (StringUtils.isEmpty(startTime))
                    {
                        LogUtils.LogD(TAG, "startTime is empty.");
                        LocalRunningFile.deleteAllFiles(getApplicationContext());
                        return;
                    }
                    LogUtils.LogD(TAG, "startTime=" + startTime);

                    // Text that is not a number makes parseDouble throw, which reaches the catch
                    // below and deletes the files. A run under 50 meters is discarded: "42.5"
                    // deletes the files, while "50" goes on.
                    double meter = Double.parseDouble(strRetArr[1]);
                    if (meter < 50)
                    {
                        LocalRunningFile.deleteAllFiles(getApplicationContext());
                        return;
                    }
                    MapTraceCustomBean bean = LocalRunningFile.getCurMapTraceCustomBean(getApplicationContext());
                    if (bean == null)
                    {
                        LocalRunningFile.deleteAllFiles(getApplicationContext());
                        return;
                    }
                    // The point count is checked only when the trace holds exactly one collection;
                    // that collection needs at least five points. With null collections, zero
                    // collections or two or more, this check is skipped.
                    if (bean.getCollections() != null && bean.getCollections().size() == 1)
                    {
                        ArrayList<MapTraceCustomBean.Point> collections = bean.getCollections().get(0);
                        if (collections == null || collections.size() < 5)
                        {
                            LocalRunningFile.deleteAllFiles(getApplicationContext());
                            return;
                        }
                    }

                    //服务仍在运行时，通知服务打开对应的页面
                    if (RunnerUtils.isServiceWork(MainTabActivity.this, "com.lanbevex.android.service.RunnerService"))
                    {
                        // While the run service is alive, it is asked by broadcast to open its own
                        // page, and no activity is started here. The three service checks run in
                        // order, and the first live one ends the method.
                        intent.setAction("runner_service_action");
                        intent.putExtra("method", "broadcast_start_activity");
                        sendBroadcast(intent);
                        return;
                    }

                    if (RunnerUtils.isServiceWork(MainTabActivity.this, "com.lanbevex.android.service.RunnerSystemTraceService"))
                    {
                        intent.setAction("runner_trace_service_action");
                        intent.putExtra("method", "broadcast_start_activity");
                        sendBroadcast(intent);
                        return;
                    }

                    if (RunnerUtils.isServiceWork(MainTabActivity.this, "com.lanbevex.android.service.RunnerPlaygroundService"))
                    {
                        intent.setAction("runner_playground_service_action");
                        intent.putExtra("method", "broadcast_start_activity");
                        sendBroadcast(intent);
                        return;
                    }

                    // With no live service, strRetArr[3] picks the page to reopen. Each of the
                    // four known kinds passes strRetArr[4] as collectionID or customTraceID, plus
                    // needRecoveryToRun "1"; any other kind opens RunActivity with no extras.
                    if (strRetArr[3].equals("IsNavigate"))
                    {
                        intent.setClass(MainTabActivity.this, SystemTraceActivity.class);
                        intent.putExtra("collectionID", strRetArr[4]);
                        intent.putExtra("needRecoveryToRun", "1");
                    } else if (strRetArr[3].equals("IsCustomMap"))
                    {
                        intent.setClass(MainTabActivity.this, CustomSystemTraceActivity.class);
                        intent.putExtra("customTraceID", strRetArr[4]);
                        intent.putExtra("needRecoveryToRun", "1");
                    } else if (strRetArr[3].equals("IsPlayground"))
                    {
                        intent.setClass(MainTabActivity.this, PlaygroundRunActivity.class);
                        intent.putExtra("collectionID", strRetArr[4]);
                        intent.putExtra("needRecoveryToRun", "1");
                    } else if (strRetArr[3].equals("IsCustomPlayground"))
                    {
                        intent.setClass(MainTabActivity.this, CustomPlaygroundActivity.class);
                        intent.putExtra("customTraceID", strRetArr[4]);
                        intent.putExtra("needRecoveryToRun", "1");
                    } else
                    {
                        intent.setClass(MainTabActivity.this, RunActivity.class);
                    }

                    startActivity(intent);
                } catch (Exception e)
                {
                    // Any exception, such as a parse failure or a missing field, deletes all saved
                    // run files, so the same bad record does not reach this path again on the next
                    // launch.
                    e.printStackTrace();
                    LogUtils.LogD(TAG, "getLocalData Exception 读取保存数据出错-" + e.getLocalizedMessage());
                    showErrorToast("读取保存数据出错-" + e.getLocalizedMessage());
                    LocalRunningFile.deleteAllFiles(getApplicationContext());
                }
            }
        }).start();
    }

    /**
     * 广播接收器
     */
    private JpushReceiver receiver;

    /**
     * 底部页签对应的 Fragment
     */
    private Class<?> fragmentArray[] = {FragmentHomepage.class, FragmentGallery.class, FragmentMap.class,
            FragmentForbesList.class, FragmentCenter.class};

    // Tab icons
    private int subNaviImgArray[] = {
            R.drawable.tab_home_selector,
            R.drawable.tab_pic_selector,
            R.drawable.tab_map_selector,
            R.drawable.tab_forbes_list_selector,
            R.drawable.tab_my_selector};
    // Tab navigation text
    private String subNaviTextArray[] = {"首页", "图库", "跑步", "财富", "我"};

    @Override
    protected void initData()
    {
        // getLocalData only starts its thread, so the base initData runs at once without waiting
        // for the recovery checks.
        getLocalData();
        super.initData();

        LogUtils.LogD(TAG, "loadData");
    }

    /**
     * 初始化界面，设置listener
     */
    @Override
    public void initView()
    {
        LogUtils.LogD(TAG, "initView");

        //得到FragmentTabHost对象
        mTabHost = findViewById(android.R.id.tabhost);
        //通过mTabHost绑定Fragment
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // A null divider drawable removes the separators between tab indicators.
        mTabHost.getTabWidget().setDividerDrawable(null);// 设置后无分割线
        //设置布局
        for (int i = 0; i < fragmentArray.length; i++)
        {
            // fragmentArray, subNaviImgArray and subNaviTextArray are parallel: index i in each
            // describes the same tab, and the loop runs to fragmentArray.length, so all three must
            // keep the same length and order. The label text doubles as the tab id, e.g. index 2
            // gets id "跑步" and shows FragmentMap.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(subNaviTextArray[i]).setIndicator(getTabItemView(i));
            // Passing null gives each tab fragment no arguments bundle.
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            // onTabChanged receives the label text set as the tab id above; nothing reacts to tab
            // switches yet.
            @Override
            public void onTabChanged(String tabId)
            {
                // tabId is text of selected tab
            }
        });

        //展示隐私政策
        showPrivacy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LogUtils.LogD(TAG, "onCreate taskId: " + getTaskId());

        // Asks JPush for the current alias, passing 123456 as the request's sequence number.
        JPushInterface.getAlias(this, 123456);

        // 初始化receiver
        receiver = new JpushReceiver();
        // 注册广播
        startJPushBroadcastReceiver();

        // The receiver exists and is registered before super.onCreate, so it is already listening
        // while the base class sets up the activity.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // This matches the single registration done in onCreate; each activity instance registers
        // its receiver once and unregisters it once.
        unregisterReceiver(receiver);   	// 注销广播
        LogUtils.LogD(TAG, "onDestroy");
    }

    /**
     * Time in milliseconds of the last back press that showed the exit warning. Starting at 0
     * makes the first press always warn, because the current time is far more than 2000 ms past
     * zero.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        LogUtils.LogD(TAG, "onKeyDown");
        // Only the key-down of the back key is handled, and it is always consumed by returning
        // true; every other key goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
        {
            // Example: a press at 10000 ms warns and stores 10000; a press at 11500 ms (1500 ms
            // later) exits; a press at 12500 ms instead (2500 ms later) warns again and resets the
            // timer.
            if (System.currentTimeMillis() - exitTime > 2000)
            {
                LogUtils.LogD(TAG, "再按一次退出程序");
                showWarnToast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else
            {
                LogUtils.LogD(TAG, "退出程序");
                // Result code 10153 is set before finish, so a caller that started this activity
                // for a result receives it. Each non-null fragment then gets its onDestroy invoked
                // directly.
                setResult(10153);
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null)
                {
                    for (Fragment que : fragments)
                    {

                        if (que != null)
                            que.onDestroy();
                    }
                }
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        LogUtils.LogD(TAG, "onNewIntent");

        super.onNewIntent(intent);
        // Without setIntent, a later getIntent would still return the intent that first created
        // the activity, not the newest one delivered here.
        setIntent(intent);
    }

    @Override
    protected void onPause()
    {
        LogUtils.LogD(TAG, "onPause");
        super.onPause();
        // JPush's onPause and onResume calls are paired with the activity's own pause and resume.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume()
    {
        LogUtils.LogD(TAG, "onResume");
        super.onResume();
        JPushInterface.onResume(this);
    }

    /**
     * 自定义广播处理接收信息
     */
    class JpushReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // A broadcast without an action is only logged and then ignored.
            if (StringUtils.isEmpty(action))
            {
                LogUtils.LogD(TAG, "JpushReceiver-onReceive-action is null");
                return;
            } else
            {
                LogUtils.LogD(TAG, "JpushReceiver-onReceive-action：" + action);
            }

            // startJPushBroadcastReceiver registers only this action, so any other action falls
            // through without doing anything.
            if ("com.lanbevex.jpush.MESSAGE_RECEIVED_ACTION".equals(action))
            {
                String message = intent.getStringExtra("message");
                final String title = intent.getStringExtra("title");

                // Both message and title must be non-empty before either push type is handled.
                if (StringUtils.isEmpty(message))
                {
                    LogUtils.LogD(TAG, "JpushReceiver-onReceive-message is null");
                    return;
                }

                if (StringUtils.isEmpty(title))
                {
                    LogUtils.LogD(TAG, "JpushReceiver-onReceive-title is null");
                    return;
                }

                // The message text chooses the push type: "PublishTrace" opens a system trace and
                // "ShareTrace" opens a custom trace; any other text is ignored.
                if (message.equals("PublishTrace"))
                {
                    String keyExtras = intent.getStringExtra("extras");

                    if (StringUtils.isEmpty(keyExtras))
                    {
                        LogUtils.LogD(TAG, "JpushReceiver-onReceive-keyExtras is null");
                        return;
                    }

                    // While a run is running or paused, the push is dropped so that no dialog
                    // interrupts the run.
                    if (RunnerUtils.runStatus == RunnerUtils.RunStatus.IsRunRunning
                            || RunnerUtils.runStatus == RunnerUtils.RunStatus.IsRunPausing)
                    {
                        LogUtils.LogD(TAG, "JpushReceiver-onReceive-runStatus is " + RunnerUtils.RunStatus.IsRunRunning.toString());
                        return;
                    }

                    try
                    {
                        // The extras must be JSON with "Ret" and "ID". A missing key makes
                        // getString throw a JSONException, which is caught below and only logged.
                        JSONObject extrasJson = new JSONObject(keyExtras);

                        //获得提示信息。
                        final String ret = extrasJson.getString("Ret");
                        final String id = extrasJson.getString("ID");

                        //把通知转发显示出来
                        if (ret.equals("0") && !id.isEmpty())
                        {
                            String tempTitle = "跑图发布成功";
                            if (!StringUtils.isEmpty(title))
                            {
                                tempTitle = title;
                            }

                            //更新界面
                            MainTabActivity.this.showConfirm(tempTitle, new DialogContext.OnDialogClickListener()
                            {
                                @Override
                                public void onDialogSureClick()
                                {
                                    // This new intent shadows the broadcast intent of onReceive;
                                    // it carries only the trace ID.
                                    Intent intent = new Intent();
                                    intent.setClass(MainTabActivity.this, SystemTraceActivity.class);
                                    intent.putExtra("collectionID", id);
                                    startActivity(intent);
                                    // The slide-right animations replace the default transition
                                    // into the trace page.
                                    overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                                }

                                @Override
                                public void onDialogCancelClick()
                                {
                                }
                            }, "查看", "关闭");
                        }
                    } catch (JSONException e)
                    {
                        LogUtils.LogD(TAG, "JpushReceiver-onReceive-JSONException1: " + e.getLocalizedMessage());
                    }
                } else if (message.equals("ShareTrace"))
                {
                    String keyExtras = intent.getStringExtra("extras");
                    if(StringUtils.isEmpty(keyExtras)) return;

                    if (RunnerUtils.runStatus == RunnerUtils.RunStatus.IsRunRunning
                            || RunnerUtils.runStatus == RunnerUtils.RunStatus.IsRunPausing)
                    {
                        return;
                    }
                    try
                    {
                        // A share needs only "ID"; its dialog opens CustomSystemTraceActivity with
                        // the ID as customTraceID.
                        JSONObject extrasJson = new JSONObject(keyExtras);
                        //获得提示信息。
                        final String id = extrasJson.getString("ID");
                        //把通知转发显示出来
                        if (!id.isEmpty())
                        {
                            MainTabActivity.this.showConfirm("来自好友的跑图分享", new DialogContext.OnDialogClickListener()
                            {
                                @Override
                                public void onDialogSureClick()
                                {
                                    Intent intent = new Intent();
                                    intent.setClass(MainTabActivity.this, CustomSystemTraceActivity.class);
                                    intent.putExtra("customTraceID", id);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                                }

                                @Override
                                public void onDialogCancelClick()
                                {
                                }
                            }, "查看轨迹", "关闭");
                        }
                    } catch (JSONException e)
                    {
                        LogUtils.LogD(TAG, "JpushReceiver-onReceive-JSONException2: " + e.getLocalizedMessage());
                    }
                } else
                {
                    return;
                }
            }
        }
    }

    /**
     * Item View
     */
    private View getTabItemView(int index)
    {
        // inflater comes from the base activity. With a null root, the layout_* attributes on the
        // tab item's root view are not applied when it is inflated.
        View view = inflater.inflate(R.layout.tab_item_view, null);

        ImageView img = view.findViewById(R.id.iv_home_tab);
        img.setImageResource(subNaviImgArray[index]);
        TextView txt = (TextView) view.findViewById(R.id.tv_home_tab);
        // The color state list changes the label color with the tab's selected state; if the
        // lookup returns null, the text keeps its default color.
        ColorStateList csl = ContextCompat.getColorStateList(view.getContext(), R.color.tab_service_text_item_selector);
        if (csl != null)
        {
            txt.setTextColor(csl);
        }
        txt.setText(subNaviTextArray[index]);
        return view;
    }


    /**
     * Margins are in pixels. The view must already have margin-capable layout params; with null or
     * other params, the call changes nothing.
     */
    private static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    /**
     * 展示隐私政策
     */
    private void showPrivacy(){
        //如果已经同意隐私政策了，我们就不在搞弹框啦
        if (RunnerApplication.getIsAgreePrivacy()) return;

        // This code runs only while agreement has not been stored. Two blue links open
        // InstructionsActivity, with type "protocol" for the user agreement and "privacy" for the
        // privacy policy.
        TextView tex1 = new TextView(activity);
        tex1.setText(getResources().getString(R.string.user_agreement));
        tex1.setTextSize(14);
        tex1.setTextColor(Color.BLUE);
        tex1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,InstructionsActivity.class);
                intent.putExtra("type","protocol");
                startActivity(intent);
            }
        });

        TextView tex2 = new TextView(activity);
        tex2.setText(getResources().getString(R.string.privacy_policy));
        tex2.setTextSize(14);
        tex2.setTextColor(Color.BLUE);
        tex2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,InstructionsActivity.class);
                intent.putExtra("type","privacy");
                startActivity(intent);
            }
        });

        // The links are stacked vertically and centered, with the dialog's message shown above
        // them.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(tex1);
        layout.addView(tex2);
        // The margins are set after addView because LinearLayout assigns margin-capable layout
        // params while adding a view. Before that, getLayoutParams is null and setMargins would do
        // nothing.
        setMargins(tex1, 50, 20, 0, 0);
        setMargins(tex2, 50, 20, 0, 0);

        AlertDialog.Builder privacyDialog =
                new AlertDialog.Builder(activity);
        privacyDialog.setView(layout);
        privacyDialog.setMessage("根据国家有关规定，以及为了向您提供更好的用户体验，请阅读并同意以下条款");
        // A non-cancelable dialog cannot be closed with back or an outside touch, so the user must
        // choose one of the two buttons.
        privacyDialog.setCancelable(false);
        privacyDialog.setPositiveButton(R.string.readok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored agreement makes later calls to showPrivacy return at once.
                        RunnerApplication.setIsAgreePrivacy(true);
                        dialog.dismiss();
                    }
                });
        privacyDialog.setNegativeButton(R.string.later,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 关闭dialog
                        dialog.dismiss();
                        //退出程序
                        LogUtils.LogD(TAG, "退出程序");
                        // Declining repeats the exit path of the double back press: result 10153,
                        // then onDestroy on each fragment, then finish.
                        setResult(10153);
                        List<Fragment> fragments = getSupportFragmentManager().getFragments();
                        if (fragments != null) {
                            for (Fragment que : fragments) {

                                if (que != null)
                                    que.onDestroy();
                            }
                        }
                        activity.finish();
                    }
                });
        privacyDialog.show();
    }

    private void startJPushBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanbevex.jpush.MESSAGE_RECEIVED_ACTION");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app. This method must
        // run after receiver is assigned, which onCreate does first.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

}
