/*
 * View that draws one horizontal line per adapter page, white for the current page and grey for
 * the rest, centred across its width. It listens to the pager it is given and redraws when
 * setViewPager is called or a page is selected, not during scrolling.
 */
package mymap.ge.mymap.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of short lines under a ViewPager, one for each page; the current page's line is bright.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineWidth;
    private ViewPager viewPager;

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Each line is 12 dp long and 3 dp thick, and a step of 1.5 line widths leaves a 6 dp gap
        // between lines.
        lineWidth = 12 * density;
        selectedPaint.setColor(Color.WHITE);
        selectedPaint.setStrokeWidth(3 * density);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(3 * density);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The pager must not be null.
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float step = lineWidth * 1.5f;
        // The lines span step × (count - 1) + lineWidth = step × count - lineWidth / 2, so this
        // centres them: lineWidth 24 px and 3 pages give a step of 36, a span of 96 and x = (width
        // - 96) / 2.
        float x = (getWidth() - step * count + lineWidth / 2) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float left = x + i * step;
            // Paint's default butt cap keeps each line exactly lineWidth long.
            canvas.drawLine(left, y, left + lineWidth, y, i == viewPager.getCurrentItem() ? selectedPaint : paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
