/*
 * Acts on the CustomSystemTraceActivity given at construction, reading its rl_tv_trace_ad and
 * userBean fields when a button is pressed rather than when the listener is built.
 */
package com.lanbevex.android.activity.map;

import android.view.View;

import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;

/**
 * Dialog callbacks for the trace ad: confirming shows a contact alert, cancelling dismisses the
 * banner.
 */
class TraceAdCloseListener implements DialogContext.OnDialogClickListener {

    /**
     * Must be non-null when a button is pressed; the listener holds it for as long as the dialog
     * keeps the listener.
     */
    CustomSystemTraceActivity activity;

    TraceAdCloseListener(CustomSystemTraceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogSureClick() {
        activity.showAlertWithTitle("发布申请", "请加微信号：wxid_example");
    }

    @Override
    public void onDialogCancelClick() {
        // Hide the ad banner and remember that the user closed it
        activity.rl_tv_trace_ad.setVisibility(View.GONE);
        activity.userBean.setCloseAd("1");
        // Store the updated bean at application level so code reading it there sees the closed-ad
        // flag.
        RunnerApplication.setUserBean(activity.userBean);
    }
}
