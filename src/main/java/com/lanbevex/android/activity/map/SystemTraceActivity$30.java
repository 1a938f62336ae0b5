package com.lanbevex.android.activity.map;

import android.view.View;

import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;

class SystemTraceActivity$30 implements DialogContext.OnDialogClickListener {    SystemTraceActivity activity;
        SystemTraceActivity$30(SystemTraceActivity activity) { this.activity = activity; }
        @Override
        public void onDialogSureClick() {
            activity.showAlertWithTitle("发布申请", "请加微信号：wxid_example");
        }

        @Override
        public void onDialogCancelClick() {
            activity.rl_tv_trace_ad.setVisibility(View.GONE);
            // Marks the ad closed on the user bean and stores it back in RunnerApplication, so the
            // closed state outlasts this activity.
            activity.userBean.setCloseAd("1");
            RunnerApplication.setUserBean(activity.userBean);
        }
    }
