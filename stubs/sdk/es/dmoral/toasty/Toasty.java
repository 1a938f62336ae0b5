// Stand-in for the Toasty library's Toasty, which no registry serves (JitPack only): plain
// android.widget.Toast objects carrying the text. As in Toasty, the toast's view holds the text in
// a TextView with the id "toast_text" (the library's resource id, declared in the app's ids);
// icons are not drawn.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    public static Toast normal(Context context, CharSequence message) {
        return make(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast normal(Context context, CharSequence message, Drawable icon) {
        return make(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Not tinted with Toasty's info color.
     */
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration);
    }

    /** As in Toasty, tintColor comes before duration; the view is tinted when shouldTint is set. */
    public static Toast custom(Context context, CharSequence message, Drawable icon, int tintColor, int duration,
                               boolean withIcon, boolean shouldTint) {
        Toast toast = make(context, message, duration);
        if (shouldTint) {
            // Toasty tints its rounded frame; here the whole view gets a flat color.
            toast.getView().setBackgroundColor(tintColor);
        }
        return toast;
    }

    @SuppressWarnings("deprecation")
    private static Toast make(Context context, CharSequence message, int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView text = new TextView(context);
        text.setId(context.getResources().getIdentifier("toast_text", "id", context.getPackageName()));
        text.setText(message);
        toast.setView(text);
        return toast;
    }
}
