/*
 * A single eagerly created instance stores the CameraPosition last passed to it. Each call
 * overwrites it, and it lives only in memory for as long as the process runs.
 */
package mymap.ge.mymap.MapProvider;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Remembers the last camera of a Google map in this process.
 */
public class GoogleMapProvider {
    private static GoogleMapProvider ourInstance = new GoogleMapProvider();

    private CameraPosition lastKnownCameraPosition;

    public static GoogleMapProvider getInstance() {
        return ourInstance;
    }

    private GoogleMapProvider() {
    }

    public void setLastKnownCameraPosition(CameraPosition lastKnownCameraPosition) {
        this.lastKnownCameraPosition = lastKnownCameraPosition;
    }
}
