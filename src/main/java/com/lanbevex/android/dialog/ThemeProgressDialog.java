/*
 * A loading dialog with the normal_dialog style that plays a frame animation from the background
 * of img_progress and can show a message line below it. setMessage only stores text that onCreate
 * applies, so it takes effect only when called before the dialog is first shown. updateMsg changes
 * the text afterwards by posting to the main thread.
 */
package com.lanbevex.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbevex.android.R;

public class ThemeProgressDialog extends AlertDialog {

    private LinearLayout bottom_lay;
    private TextView msg;
    private CharSequence msgt;

    public ThemeProgressDialog(Context context) {
        //需要自定义normal_dialog这个style
        super(context, R.style.normal_dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_progress_alert);

        final View loading = findViewById(R.id.img_progress);
        bottom_lay = (LinearLayout) findViewById(R.id.bottom_lay);
        msg = (TextView) findViewById(R.id.dialog_msg);

        if(!TextUtils.isEmpty(msgt)) {
            msg.setText(msgt);
            bottom_lay.setVisibility(1);
        }
        // The background must be an AnimationDrawable or the cast throws; the animation is started
        // from a pre-draw listener, so it begins when the view is about to be drawn, and returning
        // true lets drawing go ahead.
        final AnimationDrawable animation = (AnimationDrawable) loading.getBackground();
        loading.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        animation.start();
                        return true;
                    }
                });
    }

    @Override
    public void setMessage(CharSequence message) {
        // Overrides AlertDialog.setMessage to only store the text without calling super, so the
        // text reaches the screen only through onCreate.
        msgt = message;
    }

    public void updateMsg(CharSequence message){
        msgt = message;
        // Posting to the main looper lets updateMsg be called from a background thread; msg is
        // assigned in onCreate, so the dialog must have been shown first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                msg.setText(msgt);
            }
        });
    }
}
