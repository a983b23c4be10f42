/*
 * Spinner that hands every selection made through setSelection(int) to a separately held listener,
 * even when the position does not change.
 */
package mymap.ge.mymap.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * A spinner used as a menu. Its listener is called for every item the user picks, also when the
 * picked item is the one already selected.
 */
public class CustomSpinner extends Spinner {
    private AdapterView.OnItemSelectedListener listener;

    /**
     * Only the two-argument constructor is provided, the one that layout inflation uses.
     */
    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is not a normal OnItemSelectedListener, so the selection the spinner reports
     * after its first layout, or after setSelection(int, boolean), never reaches it.
     */
    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The drop-down calls this for each pick, whether or not the selection changes.
     */
    @Override
    public void setSelection(int position) {
        // The listener runs after super, so getSelectedView and the item id already reflect the
        // new position; calls to setSelection(int) made from code reach the listener too.
        super.setSelection(position);
        if (listener != null) {
            listener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }
}
