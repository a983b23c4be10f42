/*
 * Gets a typeface by name from FontCache. When the cache has no font for that name, it returns
 * null.
 */
package mymap.ge.mymap.util;

import android.content.Context;
import android.graphics.Typeface;

public class CustomFontHelper {

    public static Typeface getCustomFont(String fontName, Context context) {
        Typeface font = FontCache.get(fontName, context);

        if (font != null) {
            return font;
        } else {
            return null;
        }
    }
}
