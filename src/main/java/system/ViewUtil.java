package system;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class ViewUtil {

    /**
     * <p>check the textViews are not empty when trimmed
     * @param textViews those not empty needed to handle
     *
     * @return true if those have empty text; false others
     */
    public static boolean isEmpty(TextView... textViews) {
        // A null array counts as not empty. The loop stops at the first view whose trimmed text is
        // empty, so "  " counts as empty.
        if(textViews == null)
            return false;
        boolean empty = false;
        for(int i = 0; i < textViews.length; i++) {
            empty = TextUtils.isEmpty(textViews[i].getText().toString().trim());
            if(empty)
                return empty;
        }
        return false;
    }

    /**
     * <p>set a toggle event to the view, means visibility
     * @param view the one clicked
     * @param viewToHideOrShow the view displayed or hidden
     */
    public static void setToggle(View view, final View viewToHideOrShow) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(viewToHideOrShow);
            }
        });
    }

    /**
     * <p>set a toggle event to the view, means visibility
     * @param view the one clicked
     * @param viewToHideOrShow the view displayed or hidden
     */
    public static void setToggleAndPerform(View view, final View viewToHideOrShow) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(viewToHideOrShow);
            }
        });
        // Fires the new listener once at once, so the target flips from its current state before
        // any user click.
        view.performClick();
    }

    /**
     * @param view the one to displayed or hidden
     * @return true if displayed; false for hidden
     */
    public static boolean toggle(View view) {
        // Only GONE counts as hidden. VISIBLE and INVISIBLE both become GONE.
        if(view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            return true;
        } else {
            view.setVisibility(View.GONE);
            return false;
        }
    }

    public interface ToggleCount {
        /**
         * toggle the view which status depends
         * @param count for example: Integer atCount = 0;
         */
        boolean atCount(Integer count);
    }

    /**
     * display or hide the view for round events
     */
    public interface RoundToggle {
        /** @param visible the status came from */
        void before(View source, View target, boolean visible);
        /** @param visible the status will go to */
        void after(View source, View target, boolean visible);
    }

    public static void setToggle(final View source, final View target, final RoundToggle round) {
        source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // before gets true only for VISIBLE. INVISIBLE is reported as false, yet toggle
                // still sets it GONE.
                if(target.getVisibility() == View.VISIBLE) {
                    round.before(source, target, true);
                } else {
                    round.before(source, target, false);
                }
                // after gets the state toggle left, so it always runs after the visibility change.
                round.after(source, target, toggle(target));
            }
        });
    }

    public static void setToggleAndPerform(final View source, final View target, final RoundToggle round) {
        source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(target.getVisibility() == View.VISIBLE) {
                    round.before(source, target, true);
                } else {
                    round.before(source, target, false);
                }
                round.after(source, target, toggle(target));
            }
        });
        // Runs the round once at setup, so before and after are called before any user click.
        source.performClick();
    }

}
