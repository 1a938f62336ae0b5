/*
 * Inflates the same layout as ForegroundActivity into this LinearLayout and keeps its message text
 * view; setMessage replaces the text shown.
 */
package com.lanbevex.android.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbevex.android.R;

/**
 * 全局前台提醒view
 */
public class ForegroundView extends LinearLayout {
    private static final String TAG = "ChuangYiPaoBu-" + ForegroundView.class.getSimpleName();

    private TextView tv_foregroun_msg;

    /**
     * 通过代码new出来一个view，需调用此构造
     */
    public ForegroundView (Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.activity_foreground, this);

        this.tv_foregroun_msg = (TextView) this.findViewById(R.id.tv_foregroun_msg);

    }

    public void setMessage(String msg){
        tv_foregroun_msg.setText(msg);
    }


}
