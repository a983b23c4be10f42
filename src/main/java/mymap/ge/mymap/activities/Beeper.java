/*
 * Tracks, per radar id, whether an inner beep and an outer beep are still wanted, using two
 * independent sets of ids.
 */
package mymap.ge.mymap.activities;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Beeper {
    private static final String TAG = "Beeper";
    /**
     * An id's presence in the set means the inner beep is wanted. Adding an id twice has no extra
     * effect, and removing an absent id does nothing.
     */
    private Set<String> needInnerBeep = new HashSet<>();
    private Set<String> needOuterBeep = new HashSet<>();

    public boolean isNeedInnerBeep(String radarId) {
        return needInnerBeep.contains(radarId);
    }

    /**
     * A true value adds the id and a false value removes it, so the last call for an id decides
     * its state.
     */
    public void setNeedInnerBeep(String radarId, boolean needBeep) {
        Log.d(TAG, "setNeedInnerBeep() called with: " + "radarId = [" + radarId + "], needBeep = [" + needBeep + "]");
        if (needBeep) {
            needInnerBeep.add(radarId);
        } else {
            needInnerBeep.remove(radarId);
        }
    }

    public boolean isNeedOuterBeep(String radarId) {
        return needOuterBeep.contains(radarId);
    }

    public void setNeedOuterBeep(String radarId, boolean needBeep) {
        Log.d(TAG, "setNeedOuterBeep() called with: " + "radarId = [" + radarId + "], needBeep = [" + needBeep + "]");
        if (needBeep) {
            needOuterBeep.add(radarId);
        } else {
            needOuterBeep.remove(radarId);
        }
    }
}
