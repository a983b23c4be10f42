/*
 * Static helpers that act on the Context or Activity they are given and keep no state of their
 * own.
 */
package mymap.ge.mymap.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

import mymap.ge.mymap.R;

/**
 * Small screen helpers: sizes, the keyboard, keeping the screen on and distance text.
 */
public class UIUtils {

    public static float convertDpToPixel(float dp, Context context) {
        // Multiplies by the display density, so 4 dp on a density-2 screen gives 8 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void hideKeyboard(Activity activity) {
        // The keyboard is hidden through the focused view's window token; with no focused view,
        // nothing happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setScreenAlwaysTurnOn(Activity activity, boolean keepOn) {
        if (keepOn) {
            // The flag lasts as long as this window, so it has to be cleared by calling again with
            // keepOn false.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Above 1 km the distance shows one decimal in km, otherwise whole metres.
     */
    public static String getDistanceString(float metres, Context context) {
        // The test is strictly above, so 1000 m shows as "1000 m" and 1500 m as "1.5 km". The
        // default locale may print a comma as the decimal separator.
        if (metres > 1000)
            return String.format(Locale.getDefault(), "%.1f %s", metres / 1000, context.getString(R.string.km));
        // The cast drops the fraction, so 999.9 m shows as 999.
        return String.format(Locale.getDefault(), "%d %s", (int) metres, context.getString(R.string.m));
    }
}
