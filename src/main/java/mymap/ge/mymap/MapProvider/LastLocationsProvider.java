/*
 * A single shared instance keeps a fixed three-slot history that callers push fixes into and read
 * back as a copy. Both methods lock the instance, so a reader never sees a half-shifted array.
 */
package mymap.ge.mymap.MapProvider;

import android.location.Location;

/**
 * Keeps the last three location fixes, oldest first. Entries stay null until three fixes came.
 */
public class LastLocationsProvider {
    private static final int HISTORY_SIZE = 3;
    private static LastLocationsProvider ourInstance = new LastLocationsProvider();

    private final Location[] locationHistory = new Location[HISTORY_SIZE];

    public static LastLocationsProvider getInstance() {
        return ourInstance;
    }

    private LastLocationsProvider() {
    }

    /**
     * Drops the oldest fix and puts the new one last.
     */
    public synchronized void addLastLocation(Location location) {
        // Slots 1 and 2 move down to 0 and 1. For example, [a, b, c] plus d becomes [b, c, d]; a
        // null location is stored like any other.
        System.arraycopy(locationHistory, 1, locationHistory, 0, HISTORY_SIZE - 1);
        locationHistory[HISTORY_SIZE - 1] = location;
    }

    public synchronized Location[] getLocationhistory() {
        return locationHistory.clone();
    }
}
