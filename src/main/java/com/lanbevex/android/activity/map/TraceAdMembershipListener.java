/*
 * Dialog callbacks for the membership offer on a CustomSystemTraceActivity: the confirm button
 * opens MemberPaymentActivity from that activity once RunnerUtils.isWebchatAvaliable reports true,
 * and the cancel button does nothing.
 */
package com.lanbevex.android.activity.map;

import android.content.Intent;

import com.lanbevex.android.activity.center.MemberPaymentActivity;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.ToastyUtils;

/**
 * The only state it holds is the activity, which serves as the Context for the payment intent.
 */
class TraceAdMembershipListener implements DialogContext.OnDialogClickListener {

    CustomSystemTraceActivity activity;

    TraceAdMembershipListener(CustomSystemTraceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogSureClick() {
        // The payment screen opens only when WeChat is available; otherwise a top warning is shown
        // and nothing starts.
        if (!RunnerUtils.isWebchatAvaliable()) {
            ToastyUtils.toastWarnTop("请先安装微信");
            return;
        }

        Intent memberIntent = new Intent(activity, MemberPaymentActivity.class);
        activity.startActivity(memberIntent);
    }

    /**
     * Cancelling takes no action.
     */
    @Override
    public void onDialogCancelClick() {

    }
}
