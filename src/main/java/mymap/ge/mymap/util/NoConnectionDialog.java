/*
 * DialogFragment that shows a no-connection message with retry and cancel buttons, and retry calls
 * the callback's RefreshConnection.
 */
package mymap.ge.mymap.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import mymap.ge.mymap.R;

/**
 * Tells that the server could not be reached and offers to try again.
 */
@SuppressLint("ValidFragment")
public class NoConnectionDialog extends DialogFragment {

    public interface NoInternetNotificationCallback {
        void RefreshConnection();
    }

    private NoInternetNotificationCallback callback;

    /**
     * The framework recreates fragments through this constructor, for instance after rotation; the
     * callback is then null, and retry only closes the dialog.
     */
    public NoConnectionDialog() {
    }

    /**
     * cancelable: whether the user may close the dialog without retrying.
     */
    public NoConnectionDialog(NoInternetNotificationCallback callback, boolean cancelable) {
        this.callback = callback;
        // This governs the back key and taps outside the dialog, while the Cancel button closes it
        // either way.
        setCancelable(cancelable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.no_connection)
                .setPositiveButton(R.string.retry, (dialog, which) -> {
                    if (callback != null) callback.RefreshConnection();
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
