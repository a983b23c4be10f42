/*
 * Builds one device name string from the build's manufacturer and model values.
 */
package mymap.ge.mymap.util;

import android.os.Build;

/**
 * The device's maker and model, as sent on registration.
 */
public class DeviceUtils {

    public static String getDeviceName() {
        // When the model already begins with the maker's name, the model is returned alone so the
        // name is not repeated.
        if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
            return Build.MODEL;
        }
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
