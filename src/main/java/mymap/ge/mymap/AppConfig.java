/*
 * Holds app-wide constants read by other classes. All are compile-time constants, so other classes
 * carry copies of the values, and a change here needs those classes rebuilt too.
 */
package mymap.ge.mymap;

/**
 * App-wide constants: timings, outside addresses and the radar facing angle.
 */
public class AppConfig {
    public static final int SPLASH_SCREEN_TIMEOUT = 2000;
    public static final String APP_PRIVACY_POLICY_URL = "https://citymaps.example/privacy";
    /**
     * A radar counts as ahead while the angle between the heading and the radar's direction is
     * below this many degrees.
     */
    public static final double RADAR_LOOKING_DEGREE = 60;
    public static final String GEOCODER_BASE_URL = "https://maps.googleapis.com";
    public static final String GEOCODER_KEY = "mymap-geocoder-key";
    /**
     * Formatted with language, longitude, latitude, zoom and "g" (Google) or "o" (OpenStreetMap).
     */
    public static final String POINT_SHARE_URL = "https://citymaps.example/%s/point/%s/%s/%s/%s";
}
