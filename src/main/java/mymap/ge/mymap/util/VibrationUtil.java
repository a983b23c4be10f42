/*
 * Holds one eagerly created instance behind a private constructor, with no further state or
 * behaviour.
 */
package mymap.ge.mymap.util;

public class VibrationUtil {

    private static VibrationUtil ourInstance = new VibrationUtil();

    public static VibrationUtil getInstance() {
        return ourInstance;
    }

    private VibrationUtil() {
    }
}
