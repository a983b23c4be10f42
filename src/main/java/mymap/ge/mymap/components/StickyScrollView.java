/*
 * Finds the view tagged "sticky" once after inflation. After every scroll or layout it shifts that
 * view down by however far the scroll has passed the view's natural top, so it rests at the
 * visible top. Scrolling back above that point returns it to its place.
 */
package mymap.ge.mymap.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that keeps the child tagged "sticky" at its top once the content has scrolled past
 * that child's place.
 */
public class StickyScrollView extends ScrollView {
    private View sticky;

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sticky = findViewWithTag("sticky");
        if (sticky != null) {
            // drawn over the views that scroll under it
            sticky.setTranslationZ(4 * getResources().getDisplayMetrics().density);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateSticky();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout can move the child's natural top, so the shift is worked out again afterwards.
        updateSticky();
    }

    private void updateSticky() {
        if (sticky == null) {
            return;
        }
        // the sticky view's top within the scrolled content, without its current shift
        int top = 0;
        // Adds each ancestor's offset up to this view; for example, sticky at 300 inside a child
        // at 0 gives 300.
        for (View v = sticky; v != this && v != null; v = (View) v.getParent()) {
            top += v.getTop();
        }
        // With top 300 and scroll 450, the view moves down 150 to sit at the visible top; at any
        // scroll up to 300 the shift is 0.
        sticky.setTranslationY(Math.max(0, getScrollY() - top));
    }
}
