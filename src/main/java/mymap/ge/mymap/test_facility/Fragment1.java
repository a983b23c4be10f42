/*
 * Supplies the first pane's view, a plain label built in code rather than inflated from a layout.
 */
package mymap.ge.mymap.test_facility;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * First pane of TwoFragmentsActivity: a label on a coloured background, so its size shows.
 */
public class Fragment1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is inflated, so the inflater and container go unused, and the fragment manager
        // attaches the returned view itself.
        TextView view = new TextView(getActivity());
        view.setText("Fragment 1");
        view.setBackgroundColor(Color.parseColor("#bbdefb"));
        return view;
    }
}
