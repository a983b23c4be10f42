/*
 * Lays out up to two children: the first above a fixed-height bar, the second below it, and a drag
 * on the bar moves it. The bar's top edge is the only layout state. It is -1 until set, meaning
 * the middle, and getSplitter clamps it the same way for measuring, layout, drawing and hit tests.
 * A touch-down near the bar is taken from the children, so they never get a drag that starts
 * there.
 */
package mymap.ge.mymap.Split_pane_layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Shows its two children one above the other with a bar between them; dragging the bar moves the
 * split.
 */
public class SplitPaneLayout extends ViewGroup {
    /**
     * Bar thickness is 12 dp in pixels, for example 36 px at density 3.
     */
    private final int splitterSize;
    private final Paint splitterPaint = new Paint();
    /**
     * A negative value stands for the centre. setSplitterPosition stores any value, and
     * getSplitter keeps the bar inside the view when it is read.
     */
    private int splitterPosition = -1;
    private boolean dragging = false;

    public SplitPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        splitterSize = (int) (12 * getResources().getDisplayMetrics().density);
        splitterPaint.setColor(Color.parseColor("#24262b"));
        // A ViewGroup skips onDraw by default; without this the bar would not be painted.
        setWillNotDraw(false);
    }

    /**
     * The top pane's height in pixels; the bottom pane gets the rest below the bar.
     */
    public void setSplitterPosition(int position) {
        splitterPosition = position;
        requestLayout();
    }

    /**
     * Example: with height 1000 and bar 36, an unset position gives 500, and a stored 990 is
     * clamped to 964 so the whole bar stays visible.
     */
    private int getSplitter(int height) {
        int position = splitterPosition < 0 ? height / 2 : splitterPosition;
        return Math.max(0, Math.min(position, height - splitterSize));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int top = getSplitter(height);
        // Each pane is measured to exactly its size. With height 1000, bar 36 and top 500, child 0
        // gets 500 and child 1 gets 464. Children beyond the second are never measured or laid
        // out.
        int[] heights = {top, height - top - splitterSize};
        for (int i = 0; i < Math.min(2, getChildCount()); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heights[i], MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getSplitter(b - t);
        if (getChildCount() > 0) {
            // Child 0 runs from the top down to the bar; child 1 starts just below the bar and
            // runs to the bottom.
            getChildAt(0).layout(0, 0, r - l, top);
        }
        if (getChildCount() > 1) {
            getChildAt(1).layout(0, top + splitterSize, r - l, b - t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = getSplitter(getHeight());
        canvas.drawRect(0, top, getWidth(), top + splitterSize, splitterPaint);
    }

    private boolean onSplitter(MotionEvent event) {
        int top = getSplitter(getHeight());
        // The hit band reaches one bar thickness above and below the bar, so a touch a little off
        // it still counts. With top 500 and bar 36, y from 464 to 572 hits.
        return event.getY() >= top - splitterSize && event.getY() <= top + 2 * splitterSize;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only a down on the bar is intercepted; the rest of that gesture then goes to
        // onTouchEvent instead of the children.
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && onSplitter(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = onSplitter(event);
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Centres the bar on the finger: the top is the touch y less half the bar
                    // thickness.
                    setSplitterPosition((int) event.getY() - splitterSize / 2);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Up and cancel are always consumed and end any drag, even when none was running.
                return true;
        }
        return super.onTouchEvent(event);
    }
}
