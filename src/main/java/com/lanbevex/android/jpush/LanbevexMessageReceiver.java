/*
 * Handles JPush callbacks for this app. When an alias operation succeeds, it checks the stored
 * user: if notifications are allowed, it sets the alias to the user's ID whenever the reported
 * alias differs; if not, it stops push. Custom messages are re-sent as a broadcast inside this
 * app's own package. Tag, check-tag and mobile-number results go straight to the base class.
 */
package com.lanbevex.android.jpush;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.utils.StringUtils;

/**
 * 自定义JPush message 接收器,包括操作tag/alias的结果返回(仅仅包含tag/alias新接口部分)
 *
 */
public class LanbevexMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = "ChuangYiPaoBu-"+LanbevexMessageReceiver.class.getSimpleName();
    private Context context;
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        jPushMessage.getSequence();
        if(context!=null){
            this.context=context.getApplicationContext();
        }
        // Only a zero error code (success) reaches the user checks; a failed alias operation goes
        // straight to the base class with no retry.
        if(jPushMessage.getErrorCode() == 0) {
            String alias=jPushMessage.getAlias();
            //从储存中获取用户的信息
            UserBean userBean = RunnerApplication.getUserBean();
            if(userBean!=null){
                String userID=userBean.getUserID();
                // The flag must equal "1" exactly; a null or any other value stops push for this
                // user.
                if (userBean.getReceiveNotifyMsg()!=null&&userBean.getReceiveNotifyMsg().equals("1")) {//允许在线通知
                    // A successful set reports back through this callback, so the alias is set
                    // again only when it is empty or differs from the user ID; once it matches,
                    // the cycle ends.
                    if (StringUtils.isEmpty(alias)) {
                        JPushInterface.setAlias(context, 123456, userID);
                    } else if (!alias.equals(userID)) {
                        JPushInterface.setAlias(context, 123456, userID);
                    }
                } else {//不允许在线通知
                    JPushInterface.stopPush(context);
                }
            }
        }
        super.onAliasOperatorResult(context, jPushMessage);
    }

    /**
     * A custom message goes on to MainTabActivity's JpushReceiver, which shows its dialog.
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // setPackage keeps the broadcast from reaching other apps; message, title and extras are
        // copied as string extras.
        context.sendBroadcast(new Intent("com.lanbevex.jpush.MESSAGE_RECEIVED_ACTION").setPackage(context.getPackageName())
                .putExtra("message", customMessage.message).putExtra("title", customMessage.title).putExtra("extras", customMessage.extra));
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }
}
