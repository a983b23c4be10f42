/*
 * Each test builds its activity through an ActivityController and idles the main looper after
 * every step that posts work. It then recreates the activity to check what survives a
 * configuration change: for TwoFragmentsActivity the panes a drag has resized, for
 * MapFullScreenActivity a NoSearchResultsDialog shown over the map.
 */
package mymap.ge.mymap.shell;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.MapFullScreenActivity;
import mymap.ge.mymap.test_facility.TwoFragmentsActivity;
import mymap.ge.mymap.util.MyCustomMapView;
import mymap.ge.mymap.util.NoSearchResultsDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens no other screen starts: each works when started or shown.
 */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    /**
     * At mdpi a pixel is a dp. The toucher, pressed 10 px into it and dragged to 20 px, moves
     * down 10 px with the finger: the first pane grows from 200 to 210.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void twoFragmentsDragResizesTheFirstPane() {
        // visible() attaches and lays out the views; without it, the heights read below would be
        // 0.
        ActivityController<TwoFragmentsActivity> controller = Robolectric.buildActivity(TwoFragmentsActivity.class).setup().visible();
        TwoFragmentsActivity activity = controller.get();
        // Runs posted fragment work and layout so that each pane holds its fragment's TextView.
        Shell.idle();
        FrameLayout first = activity.findViewById(R.id.fragment11);
        assertEquals("Fragment 1", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("Fragment 2", ((TextView) ((ViewGroup) activity.findViewById(R.id.fragment22)).getChildAt(0)).getText().toString());
        assertEquals(200, first.getHeight());

        View toucher = activity.findViewById(R.id.toucher_view);
        long now = SystemClock.uptimeMillis();
        assertTrue(toucher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        // A view gets the later drag events only if it returns true for ACTION_DRAG_STARTED, hence
        // the assertion.
        assertTrue(toucher.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build()));
        // No DROP or ENDED event is sent: the size is checked mid-drag, once the looper has run
        // the new layout.
        toucher.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setX(10).setY(20).build());
        Shell.idle();
        assertEquals(210, first.getHeight());
        // The toucher follows the first pane's bottom edge, so its top moves with that height.
        assertEquals(210, toucher.getTop());

        // turned: the restored panes stay alone
        activity = controller.recreate().get();
        // One child per container shows that no second fragment was added over the restored ones;
        // the back stack still has its two entries.
        Shell.idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment11)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment22)).getChildCount());
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void mapFullScreenShowsAMapAndNoResultsDialogCallsBack() {
        ActivityController<MapFullScreenActivity> controller = Robolectric.buildActivity(MapFullScreenActivity.class).setup().visible();
        MapFullScreenActivity activity = controller.get();
        // The content frame's first child is the layout's root, here the map view itself.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof MyCustomMapView);
        // A size above 0 only appears after layout, which visible() above brought about.
        assertTrue(content.getWidth() > 0 && content.getHeight() > 0);

        AtomicInteger calls = new AtomicInteger();
        // calls counts how often the dialog's callback runs.
        new NoSearchResultsDialog(calls::incrementAndGet).show(activity.getFragmentManager(), null);
        Shell.idle();
        // The cast holds because the dialog fragment builds an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("შედეგი არ მოიძებნა", shadowOf(dialog).getTitle().toString());
        // Back would dismiss a cancelable dialog, so the dialog staying up shows it is not
        // cancelable.
        dialog.onBackPressed();
        assertTrue("not cancelable", dialog.isShowing());
        // The positive button runs the callback exactly once.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shell.idle();
        assertEquals(1, calls.get());

        // shown again across a rotation, it comes back and its button closes it
        new NoSearchResultsDialog(calls::incrementAndGet).show(activity.getFragmentManager(), null);
        Shell.idle();
        // Recreation restores the second dialog's fragment, which shows a new dialog, so the
        // latest dialog is fetched again below; calls is not checked after this.
        controller.recreate();
        Shell.idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shell.idle();
        assertFalse(dialog.isShowing());
    }
}
