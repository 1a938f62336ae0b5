// Stand-in for the JPush SDK's JPushInterface, which no registry serves: the push service itself
// is not rebuilt. The alias and the stopped flag are kept in SharedPreferences of the stand-in's
// own, and alias calls are answered asynchronously with a broadcast to the app's package, which
// JPushMessageReceiver turns into onAliasOperatorResult. The push service delivers a custom message
// the same way: operation "message" with the message, title and extras.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class JPushInterface {
    /** The action JPushMessageReceiver subclasses receive operation results on. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String OPERATION_SET_ALIAS = "set_alias";
    public static final String OPERATION_GET_ALIAS = "get_alias";
    public static final String OPERATION_MESSAGE = "message";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_EXTRA = "extras";

    private static final String PREFS = "jpush_stand_in";

    /**
     * Starts nothing in this stub, unlike JPush, whose init connects the app to the push service.
     */
    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    /**
     * Stored locally and answered by broadcast with error code 0 in this stub, unlike JPush, which
     * registers the alias on its server.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        answer(context, OPERATION_SET_ALIAS, sequence, alias);
    }

    public static void getAlias(Context context, int sequence) {
        answer(context, OPERATION_GET_ALIAS, sequence, prefs(context).getString("alias", null));
    }

    private static void answer(Context context, String operation, int sequence, String alias) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_OPERATION, operation);
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        intent.putExtra(EXTRA_ALIAS, alias);
        intent.putExtra(EXTRA_ERROR_CODE, 0);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
