/*
 * Each helper forwards to a single BaseActivity method or to ToastyUtils, so the run screens call
 * short shared names while BaseActivity keeps the progress and dialog handling. The speech engine
 * field is null until a speaking run screen creates it, and that screen must also release it.
 * showConfirmDialog takes the title and message first, then the listener, then the two button
 * texts, in the same order as showConfirmWithTitle.
 */
package com.lanbevex.android.base;

import com.baidu.tts.client.SpeechSynthesizer;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.utils.ToastyUtils;

/**
 * Base of the app's own screens: BaseActivity (layout, top bar, login redirect, http client,
 * progress and dialogs through the UI messages 8020-8023) plus the helpers the screens share with
 * the fragment base, and the speech engine of the run screens.
 */
public class BaseRunnerActivity extends BaseActivity {

    /**
     * 语音合成控制类对象; created and released by the run screen that speaks.
     */
    protected SpeechSynthesizer mSpeechSynthesizer;

    /**
     * Closes the progress dialog (UI message 8021).
     */
    protected void hideProgress() {
        cancelProgress();
    }

    protected void showToast(String msg) {
        ToastyUtils.toastNormal(msg);
    }

    /**
     * 显示确认窗 with a title and both button texts (UI message 8022).
     */
    protected void showConfirmDialog(String title, String msg,
                                     DialogContext.OnDialogClickListener listener, String okTxt, String cancelTxt) {
        showConfirmWithTitle(title, msg, listener, okTxt, cancelTxt);
    }
}
