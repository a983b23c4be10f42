/*
 * Hosts two fragments in two frame layouts and lets the user resize the first frame by dragging a
 * toucher view. The toucher's touch listener starts a drag and records the finger's offset in
 * _yDelta. The toucher's drag listener then reads _yDelta on each location event to set the first
 * frame's height, so a press must come before any resize. On a first launch both fragments are
 * added in their own back-stack transactions.
 */
package mymap.ge.mymap.test_facility;

import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import mymap.ge.mymap.R;

/**
 * Each resize changes only the first frame's layout height, and it does so while a drag is
 * running.
 */
public class TwoFragmentsActivity extends FragmentActivity {
    private LinearLayout globalToucher;
    private FrameLayout frameLayout1;
    private FrameLayout frameLayout2;
    private Fragment1 fragment1;
    private Fragment2 fragment2;
    private View toucher;
    /**
     * Set on each press by the touch listener and read on every drag location event, so the resize
     * tracks the point where the finger took hold.
     */
    private float _yDelta;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_fragments);

        frameLayout1 = (FrameLayout) findViewById(R.id.fragment11);
        frameLayout2 = (FrameLayout) findViewById(R.id.fragment22);
        toucher = (View) findViewById(R.id.toucher_view);
        globalToucher = (LinearLayout) findViewById(R.id.main_toucher);

        // Turns a press on the toucher into a system drag whose local state is the toucher itself,
        // with empty plain-text clip data.
        toucher.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean correctAction = false;
                // True is returned only for the press, which is what keeps the rest of that
                // gesture coming to this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(new View(getApplicationContext()));
                    // The shadow is built from a new view rather than from the toucher itself.
                    v.startDrag(data, shadowBuilder, v, 0);
                    // where the finger holds the toucher, kept there while it drags
                    _yDelta = event.getY();
                    correctAction = true;
                }
                return correctAction;
            }
        });

        // Resizing happens only on drag location events; every other drag action falls through and
        // changes nothing.
        toucher.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_ENTERED:
                        break;
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        break;
                    case DragEvent.ACTION_DROP:
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        // The cast holds only while the first frame sits in a LinearLayout,
                        // otherwise it throws ClassCastException.
                        LinearLayout.LayoutParams params2 =  (LinearLayout.LayoutParams)frameLayout1.getLayoutParams();

                        // For a location event, these coordinates are relative to the toucher,
                        // which is the view receiving the drag.
                        float x = event.getX();
                        float y = event.getY();

                        float xViewCoord = x - v.getLeft();
                        float yViewCoord = v.getTop() - y;

                       Log.e("aieee", event.getY()+" "+v.getTop()+" " +convertPixelsToDp(v.getTop(), getApplicationContext()));

                        convertPixelsToDp(event.getY(), getApplicationContext());

                    // y is the finger's position inside the toucher, so the height moves the
                    // toucher's top by as much as the finger moved from where it took hold.
                    params2.height =  (int) (v.getTop() + y - _yDelta - frameLayout1.getTop());

                        // Example: toucher top 400, frame top 100, held at y 20 and now at y 50
                        // gives 400 + 50 - 20 - 100 = 330, which is 30 more than the 300 between
                        // the two tops.
                        frameLayout1.setLayoutParams(params2);
                        break;
                }
                // Returning true for the drag start event is what keeps later location events
                // coming to this listener.
                return true;
            }
        });


        // A recreated activity gets both fragments back, with the back stack, from its saved state.
        if (savedInstanceState != null) {
            return;
        }

        // Fragment2 is added first. Back then pops the last transaction, "1", before "2".
        TwoFragmentsActivity.this.getSupportFragmentManager()
                .beginTransaction().add(R.id.fragment22, new Fragment2()).addToBackStack("2")
                .commit();

        // Commits run asynchronously, in the order they were made.
        TwoFragmentsActivity.this.getSupportFragmentManager()
                .beginTransaction().add(R.id.fragment11, new Fragment1()).addToBackStack("1")
                .commit();

    }

    private int getRelativeTop(View myView) {
        return 0;
    }

    /**
     * Divides by density over 160 dpi; at 480 dpi the factor is 3, so 300 px gives 100 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * The inverse of the pixel conversion: at 480 dpi, 100 dp gives 300 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

}
