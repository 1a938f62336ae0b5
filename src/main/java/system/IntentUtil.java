/*
 * Helpers for Android intents: one asks the package manager whether any activity can handle an
 * action, the other stores a loosely typed value as an intent extra by checking its runtime type.
 */
package system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IntentUtil {

    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, so a true
        // result means an implicit startActivity with this action has a target.
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /** put val into the intent as an extra under key */
    public static void setValueToIntent(Intent itn, String key, Object val) {
        // A null key or value is silently skipped and the intent is left unchanged.
        if(key == null || val == null)
            return;
        // Each cast picks the matching putExtra overload; any other type, such as a Character or
        // int[], falls through to the exception.
        if      (val instanceof Boolean)    itn.putExtra(key, (Boolean)     val);
        else if (val instanceof Boolean[])  itn.putExtra(key, (Boolean[])   val);
        else if (val instanceof String)     itn.putExtra(key, (String)      val);
        else if (val instanceof String[])   itn.putExtra(key, (String[])    val);
        else if (val instanceof Integer)    itn.putExtra(key, (Integer)     val);
        else if (val instanceof Integer[])  itn.putExtra(key, (Integer[])   val);
        else if (val instanceof Long)       itn.putExtra(key, (Long)        val);
        else if (val instanceof Long[])     itn.putExtra(key, (Long[])      val);
        else if (val instanceof Double)     itn.putExtra(key, (Double)      val);
        else if (val instanceof Double[])   itn.putExtra(key, (Double[])    val);
        else if (val instanceof Float)      itn.putExtra(key, (Float)       val);
        else if (val instanceof Float[])    itn.putExtra(key, (Float[])     val);
        else throw new IllegalArgumentException("Not support data Type!");
    }
}
