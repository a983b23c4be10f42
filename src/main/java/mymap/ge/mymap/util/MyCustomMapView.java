package mymap.ge.mymap.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;

/**
 * MapView that reports long presses and zoom level changes to listeners
 */
public class MyCustomMapView extends MapView {

    /**
     * Delay in milliseconds that a finger must stay down, without the map moving, before a long
     * press fires.
     */
    static final int LONGPRESS_THRESHOLD = 500;

    private Timer longpressTimer = new Timer();

    private OnLongpressListener longpressListener;
    private IGeoPoint lastMapCenter;
    private OnZoomChangeListener onZoomChangeListener;
    /**
     * Starts at -1 so that the first draw reports the current zoom as a change.
     */
    private int oldZoomLevel = -1;

    public MyCustomMapView(Context context) {
        super(context);
    }

    public MyCustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCustomMapView(Context context, AttributeSet attrs, int defStyle) {
        // MapView takes no default style, so only the attributes are passed on.
        super(context, attrs);
    }

    public void setOnZoomChangeListener(OnZoomChangeListener onZoomChangeListener) {
        this.onZoomChangeListener = onZoomChangeListener;
    }

    public void setOnLongpressListener(OnLongpressListener listener) {
        this.longpressListener = listener;
    }

    public interface OnLongpressListener {
        public void onLongpress(final MapView mapView, final IGeoPoint longpressLocation);
    }

    public interface OnZoomChangeListener {
        public void onZoomChanged(int zoomLevel);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleLongpress(event);

        // Long-press tracking only observes the event. The map still handles it, so panning and
        // zooming keep working.
        return super.onTouchEvent(event); // execute standard behaviour
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Zoom is compared after each draw, so the listener fires once per drawn zoom level rather
        // than per gesture step.
        super.dispatchDraw(canvas);
        if(getZoomLevel() != oldZoomLevel) {
            oldZoomLevel = getZoomLevel();
            if (onZoomChangeListener != null)
                onZoomChangeListener.onZoomChanged(oldZoomLevel);
        }
    }

    private void handleLongpress(final MotionEvent event) {
        //start longpress detection
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The point is read now, because the system recycles the event once it is handled.
            final float x = event.getX();
            final float y = event.getY();
            // A new Timer is needed for each press, because a cancelled java.util.Timer cannot
            // schedule again.
            longpressTimer = new Timer();
            longpressTimer.schedule(new TimerTask(){
                @Override
                public void run() {
                    // This runs on the timer thread, so the projection and the listener are run
                    // on the UI thread. The reported point is shifted up by half of 150 dp
                    // converted to pixels.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            IGeoPoint longpressLocation = getProjection().fromPixels(
                                    (int) x,
                                    ((int) y - ((int) UIUtils.convertDpToPixel(150f, getContext()) / 2)));
                            // A map without a listener, such as the details map, ignores the press.
                            if (longpressListener != null) {
                                longpressListener.onLongpress(MyCustomMapView.this, longpressLocation);
                            }
                        }
                    });
                }
            }, LONGPRESS_THRESHOLD);
            // Recording the center lets a later move event tell a real pan from finger jitter. The
            // timer is cancelled only when the center actually changes.
            lastMapCenter = getMapCenter();
        }
        //abort, when detecting dragging events
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!getMapCenter().equals(lastMapCenter)) {
                longpressTimer.cancel();
            }
            lastMapCenter = getMapCenter();
        }
        //abort, when lifting finger - its a click
        if (event.getAction() == MotionEvent.ACTION_UP) {
            longpressTimer.cancel();
        }
        //abort, multiple fingers placed on map
        if (event.getPointerCount() > 1) {
            longpressTimer.cancel();
        }
    }
}
