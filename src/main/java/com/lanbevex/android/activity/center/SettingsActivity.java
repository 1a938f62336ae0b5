package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import org.json.JSONObject;

/**
 * Settings opened from the top right of the "我" tab: the user's on/off settings kept in UserBean
 * (saved through user/editPersonalInfo, request 10113, like the other profile screens), background
 * running (AutoStartSettingsActivity), the help text (InstructionsActivity "settings"), about
 * (AboutUsActivity) and logout. Logout clears the cached and the stored user, so the next start
 * shows the login screen.
 */
public class SettingsActivity extends BaseActivity {
    /** editPersonalInfo field names, in the order of SWITCH_IDS and of getValue/setValue. */
    private static final String[] FIELDS = {"receiveNotifyMsg", "autoUploadTrace", "screenBright",
            "openVoiceNavigation", "soundVoice"};
    private static final int[] SWITCH_IDS = {R.id.sw_receive_notify, R.id.sw_auto_upload_trace,
            R.id.sw_screen_bright, R.id.sw_voice_navigation, R.id.sw_sound_voice};

    private CompoundButton[] switches = new CompoundButton[FIELDS.length];
    /** The setting whose change is being saved, and its new value. */
    private int savingIndex = -1;
    private String savingValue;
    /** True while the switches are set from code, so that no save is started. */
    private boolean bindingSwitches = false;

    public SettingsActivity() {
        layoutId = R.layout.activity_settings;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("设置");

        for (int i = 0; i < FIELDS.length; i++) {
            final int index = i;
            switches[i] = (CompoundButton) findViewById(SWITCH_IDS[i]);
            switches[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!bindingSwitches) {
                        saveSetting(index, isChecked ? "1" : "0");
                    }
                }
            });
        }
        bindSwitches();

        findViewById(R.id.rl_auto_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, AutoStartSettingsActivity.class));
            }
        });
        findViewById(R.id.rl_instructions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, InstructionsActivity.class).putExtra("type", "settings"));
            }
        });
        findViewById(R.id.rl_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, AboutUsActivity.class));
            }
        });
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmWithButtons("确定退出当前账号吗？", new DialogContext.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick() {
                        logout();
                    }

                    @Override
                    public void onDialogCancelClick() {
                    }
                }, "退出登录", "取消");
            }
        });
    }

    /**
     * The readers of these settings treat them so: ReceiveNotifyMsg, AutoUploadTrace, ScreenBright
     * and SoundVoice (male voice) are on when "1"; OpenVoiceNavigation is off only when "0".
     */
    private void bindSwitches() {
        bindingSwitches = true;
        for (int i = 0; i < FIELDS.length; i++) {
            String value = getValue(i);
            switches[i].setChecked(i == 3 ? !"0".equals(value) : "1".equals(value));
        }
        bindingSwitches = false;
    }

    private String getValue(int index) {
        switch (index) {
            case 0:
                return userBean.getReceiveNotifyMsg();
            case 1:
                return userBean.getAutoUploadTrace();
            case 2:
                return userBean.getScreenBright();
            case 3:
                return userBean.getOpenVoiceNavigation();
            default:
                return userBean.getSoundVoice();
        }
    }

    private void setValue(int index, String value) {
        switch (index) {
            case 0:
                userBean.setReceiveNotifyMsg(value);
                break;
            case 1:
                userBean.setAutoUploadTrace(value);
                break;
            case 2:
                userBean.setScreenBright(value);
                break;
            case 3:
                userBean.setOpenVoiceNavigation(value);
                break;
            default:
                userBean.setSoundVoice(value);
                break;
        }
    }

    private void saveSetting(int index, String value) {
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有网络");
            bindSwitches();
            return;
        }
        savingIndex = index;
        savingValue = value;
        // The progress dialog is modal, so no second change starts before this one is answered.
        showBlankProgress();
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put(FIELDS[index], value);
        httpClient.postRequest(10113, UrlUtils.formatUrl("user", "editPersonalInfo"),
                UrlUtils.encodeRP(rp), this);
    }

    /**
     * Tells the server (request 10102, not waited for), then forgets the user in memory and on
     * disk, drops the paid status kept for this process and opens the login screen as a new task.
     */
    private void logout() {
        if (RunnerApplication.isNetworkAvailable(this)) {
            httpClient.postRequest(10102, UrlUtils.formatUrl("user", "logout"),
                    UrlUtils.encodeRP(UrlUtils.putSaveParam(null)), this);
        }
        RunnerApplication.setUserBean(null);
        RunnerApplication.setIsPayedUser(false);
        RunnerApplication.setIsPayedUserGrade(0);

        // Started from the application context with NEW_TASK and CLEAR_TASK, so the old screens
        // go.
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(intent);
        finish();
    }

    @Override
    public void notifyDataChanged(int requestCode, JSONObject resultData) {
        super.notifyDataChanged(requestCode, resultData);
        cancelProgress();
        switch (requestCode) {
            case 10113:
                setValue(savingIndex, savingValue);
                RunnerApplication.setUserBean(userBean);
                break;
        }
    }

    @Override
    public int handleErrorMessage(int requestCode, Object obj) {
        cancelProgress();
        if (requestCode == 10113) {
            // The change was not saved, so the switch goes back to the stored value.
            sendUIMessage(5044);
        }
        return super.handleErrorMessage(requestCode, obj);
    }

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            case 5044:
                bindSwitches();
                break;
        }
        super.handleUIMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }
}
