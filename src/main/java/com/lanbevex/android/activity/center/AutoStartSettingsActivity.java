/*
 * Offers shortcuts to system settings pages and a checkbox whose state is stored through
 * RunnerApplication. initView sets the result before anything else, so the done button and back
 * hand the caller the same code. Each settings button goes through openSettings, which falls back
 * to the general settings screen when the device has no page for the specific intent. The battery
 * button is live only on Android 6.0 and later and is hidden below that.
 */
package com.lanbevex.android.activity.center;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.context.activity.BaseActivity;

/**
 * Explains how to keep a run recording while the screen is off or the app is in the background
 * (auto-start and battery optimisation) and opens the system pages for it. The user's
 * confirmation is kept through RunnerApplication.setAutoStart. However the screen is left, it
 * returns result code 10149, on which the callers go on (set up the map or start the run).
 */
public class AutoStartSettingsActivity extends BaseActivity {

    public AutoStartSettingsActivity() {
        layoutId = R.layout.activity_auto_start_settings;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("后台运行设置");
        // Set before any interaction, so the result is 10149 whether the user ticks the box,
        // leaves through the done button or presses back.
        setResult(10149);

        findViewById(R.id.btn_auto_start_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system's page of this app, where the ROMs put auto-start and background
                // running.
                openSettings(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)));
            }
        });
        View btn_battery_settings = findViewById(R.id.btn_battery_settings);
        // ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS exists only from API 23 (M); on older
        // versions the button is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btn_battery_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSettings(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                }
            });
        } else {
            btn_battery_settings.setVisibility(View.GONE);
        }

        CheckBox cb_auto_start = (CheckBox) findViewById(R.id.cb_auto_start);
        // The box starts from the stored flag, and every toggle writes straight back to it; there
        // is no separate save step.
        cb_auto_start.setChecked(RunnerApplication.getIsAutoStart());
        cb_auto_start.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RunnerApplication.setAutoStart(isChecked);
            }
        });

        findViewById(R.id.btn_auto_start_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only closes the screen; the result 10149 was already set in initView.
                finish();
            }
        });
    }

    /**
     * When the system has no handler for the specific intent, the main settings screen opens
     * instead of ActivityNotFoundException ending the screen.
     */
    private void openSettings(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }
}
