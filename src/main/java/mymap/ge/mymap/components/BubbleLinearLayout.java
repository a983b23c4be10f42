/*
 * Replaces any background set in XML with a white rounded rectangle with 8 dp corners and a 1 dp
 * light grey outline, and sets 8 dp padding on every side. All sizes are scaled by the screen
 * density; at density 2 that is 16 px corners and a 2 px line.
 */
package mymap.ge.mymap.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout drawn as a white rounded bubble, used for small popups over a map.
 */
public class BubbleLinearLayout extends LinearLayout {

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.WHITE);
        bubble.setCornerRadius(8 * density);
        bubble.setStroke((int) density, Color.LTGRAY);
        setBackground(bubble);
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
    }
}
