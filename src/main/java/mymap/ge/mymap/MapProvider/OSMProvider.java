/*
 * A single eagerly created instance stores the map centre last passed to it. Each call overwrites
 * it, and it is kept only in memory for the life of the process.
 */
package mymap.ge.mymap.MapProvider;

import org.osmdroid.api.IGeoPoint;

/**
 * Remembers the last centre of an OpenStreetMap map in this process.
 */
public class OSMProvider {
    private static OSMProvider ourInstance = new OSMProvider();

    private IGeoPoint lastKnownCameraPosition;

    public static OSMProvider getInstance() {
        return ourInstance;
    }

    private OSMProvider() {
    }

    public void setLastKnownCameraPosition(IGeoPoint lastKnownCameraPosition) {
        this.lastKnownCameraPosition = lastKnownCameraPosition;
    }
}
