/*
 * Shows Toasty toasts against the application context, always running the display code on the main
 * thread. Plain, warn, error and success messages all go through the private toastNormal, which
 * keeps one cached Toast for each of three positions (top, bottom, middle) and reuses it by
 * swapping its text. Custom, icon and info toasts are built fresh on each call. A static flag
 * gates every show and cancel method, and empty messages are dropped before any work is scheduled.
 */
package com.lanbevex.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;

import es.dmoral.toasty.Toasty;

public class ToastyUtils {
    /**
     * Global switch set by controlShow. While false, every show and cancel call returns without
     * doing anything.
     */
    private static boolean isShow = true;
    /**
     * Created lazily on first use by getMainHanlder and bound to the main looper.
     */
    private static Handler mainHanlder;
    private ToastyUtils() {
        throw new UnsupportedOperationException("不能被实例化");
    }
    /**
     * The three cached toasts start null and are built by the first toastNormal call for their
     * position. Afterwards only their text changes, so the gravity set at creation stays.
     */
    private static Toast mToastTop;
    private static Toast mToastBottom;
    private static Toast mToastMiddle;
    public static void controlShow(boolean show){
        isShow = show;
    }
    /**
     * Does nothing if the top toast was never shown or if showing is switched off.
     */
    public static void cancelToastTop(){
        if(isShow){
            if(mToastTop != null)
                mToastTop.cancel();
        }
    }
    public static void cancelToastBottom(){
        if(isShow){
            if(mToastBottom != null)
                mToastBottom.cancel();
        }
    }
    public static void cancelToastMiddle(){
        if(isShow){
            if(mToastMiddle != null)
                mToastMiddle.cancel();
        }
    }
    private static Handler getMainHanlder() {
        if (mainHanlder == null) {
            mainHanlder = new Handler(Looper.getMainLooper());
        }
        return mainHanlder;
    }
    /**
     * Compares the current thread id with the thread of the application's main looper.
     */
    private static boolean isMainThread(){
        //如果当前进程的线程id号与主线程的id号相同说明在主线程中
        return (Thread.currentThread().getId() == RunnerApplication.getInstance().getMainLooper().getThread().getId());
    }

    /**
     * 确定在主线程中运行
     * @param runnable 运行代码
     */
    private static void runSafe(final Runnable runnable) {
        if (isMainThread()) {
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getMainHanlder().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * 显示 自定义Toast
     *
     * @param message msg
     * @param icon    drawable
     * @param duration tint color
     * @param withIcon is show toast icon
     * @param shouldToast whether to tint the toast
     */
    public static void toastCustorm(@NonNull final String message,@NonNull final int icon, @NonNull final Boolean withIcon,
                                    @NonNull final int duration, @NonNull final Boolean shouldToast) {
        if(isShow){
            if(TextUtils.isEmpty(message))
                return;
            runSafe(new Runnable() {
                @Override
                public void run() {
                    Toasty.custom(RunnerApplication.getInstance(), message, ContextCompat.getDrawable(RunnerApplication.getInstance(),icon), duration, 0, withIcon, shouldToast).show();
                }
            });
        }

    }
    /**
     * 显示 简单Toast
     *
     * @param message msg
     */
    public static void toastNormal(@NonNull final String message)
    {
        // Gravity.CENTER_VERTICAL selects the middle cached toast, because toastNormal treats any
        // gravity other than TOP or BOTTOM as middle.
        toastNormal(message,Gravity.CENTER_VERTICAL);
    }
    public static void toastNormalTop(@NonNull final String message){
        toastNormal(message,Gravity.TOP);
    }
    public static void toastNormalBOTTOM(@NonNull final String message){
        toastNormal(message,Gravity.BOTTOM);
    }
    /**
     * Picks the cached toast by gravity. TOP creates it with a y offset of 50, BOTTOM keeps
     * Toasty's default placement because setGravity is never called, and every other value creates
     * the middle toast with zero offsets. A reused toast has its text replaced through the view
     * with id toast_text before show.
     */
    private static void toastNormal(@NonNull final String message,final int gravity){
        if(isShow){
            if(TextUtils.isEmpty(message))
                return;
            runSafe(new Runnable() {
                @Override
                public void run() {
                    if(gravity == Gravity.TOP){
                        if(mToastTop == null) {
                            mToastTop = Toasty.normal(RunnerApplication.getInstance(), message);
                            mToastTop.setGravity(gravity, 0, 50);
                        }else{
                            ((TextView)mToastTop.getView().findViewById(R.id.toast_text)).setText(message);
                        }
                        mToastTop.show();
                    } else if(gravity == Gravity.BOTTOM){
                        if(mToastBottom == null) {
                            mToastBottom = Toasty.normal(RunnerApplication.getInstance(), message);
                        }else{
                            ((TextView)mToastBottom.getView().findViewById(R.id.toast_text)).setText(message);
                        }
                        mToastBottom.show();
                    } else {
                        if(mToastMiddle == null){
                            mToastMiddle = Toasty.normal(RunnerApplication.getInstance(), message);
                            mToastMiddle.setGravity(gravity, 0, 0);
                        }else{
                            ((TextView)mToastMiddle.getView().findViewById(R.id.toast_text)).setText(message);
                        }
                        mToastMiddle.show();
                    }
                }
            });
        }
    }
    /**
     * 显示 简单Toast
     *
     * @param message msg
     * @param icon    drawable
     */
    public static void toastNormalWithIcon(@NonNull final String message, @NonNull final int icon) {
        if(isShow){
            if(TextUtils.isEmpty(message))
                return;
            runSafe(new Runnable() {
                @Override
                public void run() {
                    // Builds a new toast on every call, so repeated calls are not merged into a
                    // cached toast.
                    Toasty.normal(RunnerApplication.getInstance(), message, ContextCompat.getDrawable(RunnerApplication.getInstance(),icon)).show();
                }
            });
        }
    }
    /**
     * Toast 信息
     *
     * @param message msg
     */
    public static void toastInfo(@NonNull final String message, @NonNull final Boolean withIcon) {
        if(isShow){
            if(TextUtils.isEmpty(message))
                return;
            runSafe(new Runnable() {
                @Override
                public void run() {
                    // Always uses Toast.LENGTH_SHORT.
                    Toasty.info(RunnerApplication.getInstance(), message, Toast.LENGTH_SHORT, withIcon).show();
                }
            });
        }
    }
    /**
     * Toast 警告
     *
     * @param message 消息
     */
    public static void toastWarn(@NonNull final String message)
    {
        toastWarn(message, true, Gravity.CENTER_VERTICAL);
    }
    public static void toastWarnTop(@NonNull final String message)
    {
        toastWarn(message, true, Gravity.TOP);
    }
    public static void toastWarnBOTTOM(@NonNull final String message)
    {
        toastWarn(message, true, Gravity.BOTTOM);
    }
    /**
     * Toast 错误
     *
     * @param message 消息
     */
    public static void toastError(@NonNull final String message)
    {
        toastError(message, true,Gravity.CENTER_VERTICAL);
    }
    public static void toastErrorTop(@NonNull final String message)
    {
        toastError(message, true,Gravity.TOP);
    }
    public static void toastErrorBOTTOM(@NonNull final String message)
    {
        toastError(message, true,Gravity.BOTTOM);
    }
    /**
     * Toast 成功
     *
     * @param message 消息
     */
    public static void toastSuccess(@NonNull final String message)
    {
        toastSuccess(message, true,Gravity.CENTER_VERTICAL);
    }
    public static void toastSuccessTop(@NonNull final String message)
    {
        toastSuccess(message, true,Gravity.TOP);
    }
    public static void toastSuccessBOTTOM(@NonNull final String message)
    {
        toastSuccess(message, true,Gravity.BOTTOM);
    }
    /**
     * These three private overloads receive withIcon but pass only the message and gravity on.
     * Warn, error and success therefore render exactly like toastNormal at the same position.
     */
    private static void toastWarn(@NonNull final String message, @NonNull final Boolean withIcon, final int gravity) {
        toastNormal(message,gravity);
    }
    private static void toastError(@NonNull final String message, @NonNull final Boolean withIcon, final int gravity) {
        toastNormal(message,gravity);
    }
    private static void toastSuccess(@NonNull final String message, @NonNull final Boolean withIcon, final int gravity) {
        toastNormal(message,gravity);
    }
}
