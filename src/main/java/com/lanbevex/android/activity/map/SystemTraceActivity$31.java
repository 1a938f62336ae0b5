package com.lanbevex.android.activity.map;

import android.content.Intent;

import com.lanbevex.android.activity.center.MemberPaymentActivity;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.ToastyUtils;

class SystemTraceActivity$31 implements DialogContext.OnDialogClickListener {    SystemTraceActivity activity;
        SystemTraceActivity$31(SystemTraceActivity activity) { this.activity = activity; }
        @Override
        public void onDialogSureClick() {
            // Payment opens only when WeChat is installed; otherwise the user gets a warning toast
            // and stays on this screen.
            if(!RunnerUtils.isWebchatAvaliable()) {
                ToastyUtils.toastWarnTop("请先安装微信");
                return;
            }
            Intent intent = new Intent(activity, MemberPaymentActivity.class);
            activity.startActivity(intent);
        }

        @Override
        public void onDialogCancelClick() {

        }
    }
