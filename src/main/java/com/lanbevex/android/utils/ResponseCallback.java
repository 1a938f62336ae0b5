/*
 * Base HTTP callback that shows the server's msg field as a short toast for every error, leaving
 * success handling to subclasses through afterSuccessAction.
 */
package com.lanbevex.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.lanbevex.android.framework.net.HttpClient;

import org.json.JSONObject;

/**
 * 统一处理请求错误，弹出返回的msg
 */
public abstract class ResponseCallback implements HttpClient.Callback {
    private Activity mAct;

    public ResponseCallback(Activity _act){
        mAct=_act;
    }
    @Override
    public void afterErrorAction(Context paramContext, JSONObject jobj) {
        // optInt yields 0 when ret is absent or not numeric, so that case also takes this branch;
        // the toast below is shown either way.
        if (jobj.optInt("ret")==0 && mAct!=null) {
            new Handler(paramContext.getMainLooper()).post(new Runnable(){
                @Override
                public void run() {
                }
            });

        }
        Toast.makeText(paramContext,jobj.optString("msg"), Toast.LENGTH_SHORT).show();
    }

    /**
     * This constructor leaves mAct null, so the ret check in afterErrorAction never passes for
     * such callbacks.
     */
    public ResponseCallback(Application application) {
    }

    @Override
    public abstract void afterSuccessAction(Context paramContext, JSONObject jobj) ;
}
