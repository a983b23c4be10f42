/*
 * Converts the four GPS EXIF tags into signed float latitude and longitude once, in the
 * constructor. The getters only return what it stored, and isValid tells whether both values were
 * computed.
 */
package mymap.ge.mymap.util;

import android.media.ExifInterface;

/**
 * Reads a photo's GPS position from its EXIF tags ("d/1,m/1,s/100" rationals and N/S, E/W
 * references) as signed decimal degrees.
 */
public class GeoDegree {
    private boolean valid = false;
    private Float latitude;
    private Float longitude;

    /**
     * A null exif or missing or unreadable GPS tags leave it invalid.
     */
    public GeoDegree(ExifInterface exif) {
        if (exif == null) {
            return;
        }
        String lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        String latRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
        String lng = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        String lngRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
        if (lat == null || latRef == null || lng == null || lngRef == null) {
            return;
        }
        try {
            // Only an exact "N" or "E" reference keeps the sign; any other value negates it.
            latitude = "N".equals(latRef) ? toDegrees(lat) : -toDegrees(lat);
            longitude = "E".equals(lngRef) ? toDegrees(lng) : -toDegrees(lng);
            // This is set after both values are computed, so a failure on the longitude leaves
            // latitude filled but valid false; check isValid before using the getters.
            valid = true;
        } catch (RuntimeException e) {
            // a malformed tag: no position
        }
    }

    private static float toDegrees(String dms) {
        String[] parts = dms.split(",", 3);
        // Degrees, minutes and seconds: "41/1,41/1,5460/100" gives 41 + 41/60 + 54.6/3600 =
        // 41.6985. With fewer than three parts this throws an index error, which the constructor
        // catches.
        return rational(parts[0]) + rational(parts[1]) / 60 + rational(parts[2]) / 3600;
    }

    private static float rational(String value) {
        String[] parts = value.trim().split("/", 2);
        // A value without a slash is read as a plain number.
        return parts.length == 1 ? Float.parseFloat(parts[0]) : Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]);
    }

    public boolean isValid() {
        return valid;
    }

    public Float getLatitude() {
        return latitude;
    }

    public Float getLongitude() {
        return longitude;
    }
}
