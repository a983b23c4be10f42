/*
 * Shows a speed limit read from the arguments bundle and removes itself after SHOW_TIME or on a
 * tap. The timer is posted on resume and cancelled on pause, so a paused alert never dismisses
 * itself and the full delay starts again on every resume. dismiss pops the back stack through the
 * activity when the top entry carries this fragment's name, and otherwise removes the fragment
 * with its own transaction.
 */
package mymap.ge.mymap.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mymap.ge.mymap.R;

/**
 * Shows the speed limit of the radar ahead over the map. It goes away by itself after a few
 * seconds, or when tapped.
 */
public class RadarAlertFragment extends BaseFragment {

    private static final String ARG_SPEED_LIMIT = "speed_limit";
    /**
     * In milliseconds: 5000 keeps the alert up for five seconds after each resume.
     */
    private static final long SHOW_TIME = 5000;

    private final Handler handler = new Handler();
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * The limit travels in the arguments rather than a field, so it is still there when the system
     * recreates the fragment.
     */
    public static RadarAlertFragment newInstance(int speedLimit) {
        RadarAlertFragment fragment = new RadarAlertFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SPEED_LIMIT, speedLimit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radar_alert, container, false);
        TextView tvSpeedLimit = (TextView) view.findViewById(R.id.tvSpeedLimit);
        tvSpeedLimit.setText(String.valueOf(getArguments().getInt(ARG_SPEED_LIMIT)));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(dismissRunnable, SHOW_TIME);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(dismissRunnable);
        super.onPause();
    }

    private void dismiss() {
        // Clearing the pending timer first means a tap leaves nothing queued to run dismiss a
        // second time.
        handler.removeCallbacks(dismissRunnable);
        FragmentManager fm = getFragmentManager();
        // Both the timer and a tap end up here; a detached or non-resumed fragment does nothing,
        // so no transaction is started outside the resumed state.
        if (fm == null || !isResumed()) {
            return;
        }
        int count = fm.getBackStackEntryCount();
        // Only the topmost entry is checked; an entry of that name lower in the stack is ignored
        // and the fragment is removed directly instead.
        if (count > 0 && "RadarAlertFragment".equals(fm.getBackStackEntryAt(count - 1).getName())) {
            // going back lets the host update its own idea of the current fragment
            getActivity().onBackPressed();
        } else {
            fm.beginTransaction().remove(this).commit();
        }
    }
}
