/*
 * Base activity for the app's screens. It wraps the activity's context in the locale chosen from
 * the stored language setting, and it keeps its own destroyed flag. It also holds a single lazily
 * created progress dialog and offers a static logger that writes everything under one tag.
 */
package mymap.ge.mymap.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

import mymap.ge.mymap.components.ContextWrapper;
import mymap.ge.mymap.components.RxActivity;
import mymap.ge.mymap.util.Settings;

public class BaseActivity extends RxActivity {
    private static final String LOG_TAG = "COMMON_LOG";

    public static final String LANG_ENG = "en_US";
    public static final String LANG_RUS = "ru";
    public static final String LANG_GEO = "ka";
    private ProgressDialog pDialog;

    /**
     * Set in onDestroy before calling super, so from that point isDestroyed reports true from this
     * field rather than from the platform's own state.
     */
    private boolean destroyed = false;

    public BaseActivity() {
        super();
    }

    public static void log(String log) {
        if (log != null) {
            Log.i(LOG_TAG, log);
        } else Log.i(LOG_TAG, "null value");
    }


    /**
     * Safe to call when no dialog was ever created or the dialog is already hidden.
     */
    protected void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * The dialog is built only on the first call, so its message is fixed then. Later calls show
     * the same dialog with its first message and ignore the new argument.
     */
    public void showProgressDialog(String message) {
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(message);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
        }
        pDialog.show();
    }

    /**
     * Maps the stored language to a locale before the base context is attached. For example "ka"
     * becomes Locale("en", "GE"), "ru" becomes Locale("ru"), and an empty or null value falls back
     * to the device default.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        String lang = Settings.getCurrentLanguage();
        Locale locale;
        if (!TextUtils.isEmpty(lang)) {
            if (lang.equals(LANG_GEO))
                locale = new Locale("en", "GE");
            else locale = new Locale(lang);
        } else locale = Locale.getDefault();
        Context context = ContextWrapper.wrap(newBase, locale);
        super.attachBaseContext(context);
    }

    protected String getLanguage() {
        return Settings.getCurrentLanguage();
    }


}
