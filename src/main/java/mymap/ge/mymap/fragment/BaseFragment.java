/*
 * Gives subclasses a navigation callback found on attach, a CompositeDisposable that is cleared in
 * onDestroy, a progress dialog built on first use, and helpers over the shared preference file and
 * Settings. The dialog and the subscriptions are torn down together in onDestroy, before the super
 * call.
 */
package mymap.ge.mymap.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import mymap.ge.mymap.activities.NavigationCallbacks;
import mymap.ge.mymap.util.Settings;

/**
 * Common base for the app's fragments: the host's navigation, subscriptions disposed on destroy,
 * one progress dialog and the app's preference file.
 */
public class BaseFragment extends Fragment {
    protected NavigationCallbacks navigationCallbacks;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private ProgressDialog pDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment wins over the activity, so a nested fragment navigates through its
        // parent; if neither implements the interface the field stays null.
        if (getParentFragment() instanceof NavigationCallbacks) {
            navigationCallbacks = (NavigationCallbacks) getParentFragment();
        } else if (context instanceof NavigationCallbacks) {
            navigationCallbacks = (NavigationCallbacks) context;
        }
    }

    @Override
    public void onDestroy() {
        // clear() disposes the current subscriptions but leaves the container usable, unlike
        // dispose().
        compositeDisposable.clear();
        dismissProgressDialog();
        super.onDestroy();
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public void showProgressDialog(String message) {
        // Built once and reused, so repeated calls only change the message; the user cannot cancel
        // it, so code must dismiss it.
        if (pDialog == null) {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
        }
        pDialog.setMessage(message);
        pDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    protected String getLanguage() {
        return Settings.getCurrentLanguage();
    }

    protected String getDeviceId() {
        return Settings.getUdId();
    }

    /**
     * The same preference file as util/Settings; a missing int reads 0.
     */
    protected int getIntPreference(String key) {
        return getPreferences().getInt(key, 0);
    }

    protected void setIntPreference(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * A missing flag reads true, the default Settings gives the traffic layer.
     */
    protected boolean getBoolPreference(String key) {
        return getPreferences().getBoolean(key, true);
    }

    private SharedPreferences getPreferences() {
        // Needs an attached fragment: getActivity() returns null before onAttach and after
        // onDetach.
        return getActivity().getApplicationContext().getSharedPreferences("AppPreferenceFile", Context.MODE_PRIVATE);
    }
}
