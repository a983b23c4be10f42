/*
 * Loads three known font files from the app assets and keeps each loaded typeface in one static
 * table, keyed by the name it was requested under, so later requests reuse it. An unknown name or
 * a failed load gives null. Nothing is stored in those cases, so a later call for the same name
 * tries again.
 */
package mymap.ge.mymap.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface get(String name, Context context) {
        // A null name throws here, since Hashtable takes no null keys.
        Typeface tf = fontCache.get(name);
        if (tf == null) {
            if (name.equals("bpg_mrgvlovani_2010.ttf")) {
                try {
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/bpg_mrgvlovani_2010.ttf");
                } catch (Exception e) {
                    // Returning here skips the put below, so a failed asset is attempted again on
                    // the next request.
                    return null;
                }
            } else if (name.equals("bpg_mrgvlovani_caps_2010.ttf")) {
                try {
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/bpg_mrgvlovani_caps_2010.ttf");
                } catch (Exception e) {
                    return null;
                }
            } else if (name.equals("archyedt-bold.otf")) {
                try {
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/archyedt-bold.otf");
                } catch (Exception e) {
                    return null;
                }
            }
            // Hashtable rejects null values, so unknown fonts are not cached
            if (tf != null) {
                fontCache.put(name, tf);
            }
        }
        return tf;
    }
}
