/*
 * Shared set-up and timing for the map tests, used in a set order. resetStatics runs around each
 * test, and newDevice starts the server and gives the app a new id, language and permissions.
 * openHome then creates Home, feeds it a GPS fix before it starts and runs the looper until the
 * first answers are in. mapsFragment, mainMap and mapOf lead from Home to the map tab and its
 * maps. Time moves only through idle and waitFor, which mix looper steps with real sleeps so that
 * network threads can reply.
 */
package mymap.ge.mymap.maps;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import mymap.ge.mymap.LocalServer;
import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.activities.Beeper;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.fragment.MainTabsFragment;
import mymap.ge.mymap.fragment.MapsFragment;
import mymap.ge.mymap.util.Settings;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the map tests share: a device of their own, location fixes, a clock that moves while the
 * server answers, and the maps the stand-in fragments hold.
 */
final class MapsTestSupport {
    /** Rustaveli Avenue 8, Tbilisi: the server knows its address. */
    static final double LAT = 41.6962, LNG = 44.7992;

    private MapsTestSupport() {
    }

    /** A device of its own for each test (the server keeps what earlier runs stored). */
    static String newDevice(String name) throws Exception {
        LocalServer.ensureStarted();
        // nanoTime makes every id new, so server state left by earlier runs never matches.
        String udid = "maps-" + name + "-" + System.nanoTime();
        Settings.setUdId(udid);
        Settings.setCurrentLanguage("en_US");
        // Granting the location and storage permissions up front keeps permission prompts from
        // appearing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every media source reports a 300 ms length and no preparation delay, so sounds the app
        // plays can be prepared and completed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        return udid;
    }

    /** The process-wide state the map screens keep: the last camera, beep flags, image loader. */
    static void resetStatics() throws Exception {
        // The fields are private, so reflection is used. Latitude and longitude get -1d, and zoom
        // gets a boxed -1.
        for (String name : new String[]{"savedLatitude", "savedLongitude"}) {
            Field f = MapsFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, -1d);
        }
        Field zoom = MapsFragment.class.getDeclaredField("savedZoom");
        zoom.setAccessible(true);
        zoom.set(null, -1);
        // A new Beeper drops any beep flags the last test set.
        MyApplication.beeper = new Beeper();
        HomeActivity.currentActiveFragment = null;
        // The loader is destroyed only when it is set up, so it is left alone in tests that never
        // loaded images.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Home as the launcher opens it, with a location fix known, after its first answers. */
    static ActivityController<HomeActivity> openHome() throws Exception {
        // Only create runs first. The fix is placed between create and start, so the location
        // manager already has it when the map tab starts.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        fix(controller.get(), LAT, LNG, false);
        // visible and window focus make the views lay out and draw as on a device.
        controller.start().resume().visible().windowFocusChanged(true);
        idle(2500);
        return controller;
    }

    static MapsFragment mapsFragment(HomeActivity home) {
        // The tabs fragment is found by its tag, and its tab 0 is the maps fragment.
        MainTabsFragment tabs = (MainTabsFragment) home.getSupportFragmentManager().findFragmentByTag("MainTabsFragment");
        return (MapsFragment) tabs.getFragment(0);
    }

    /** The map a stand-in map fragment gives its callbacks. */
    static GoogleMap mapOf(Object mapFragment) throws Exception {
        // The one-element array carries the map out of the lambda, which can only capture
        // effectively final locals.
        final GoogleMap[] map = new GoogleMap[1];
        OnMapReadyCallback callback = googleMap -> map[0] = googleMap;
        if (mapFragment instanceof SupportMapFragment) {
            ((SupportMapFragment) mapFragment).getMapAsync(callback);
        } else {
            ((MapFragment) mapFragment).getMapAsync(callback);
        }
        // The callback may come later, so the test polls. A fragment that never calls back fails
        // the test with the timeout message.
        waitFor(() -> map[0] != null);
        return map[0];
    }

    static GoogleMap mainMap(HomeActivity home) throws Exception {
        Fragment fragment = mapsFragment(home).getChildFragmentManager().findFragmentById(mymap.ge.mymap.R.id.mapContainer);
        return mapOf(fragment);
    }

    /** A GPS fix on the device; wait says whether to let the app handle it. */
    static Location fix(Context context, double lat, double lng, boolean wait) throws Exception {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both timestamps come from the emulated clock, so any age worked out from them is about
        // zero when the fix arrives.
        location.setTime(SystemClock.elapsedRealtime());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The provider is enabled before the location is simulated.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        if (wait) {
            idle(300);
        }
        return location;
    }

    /** Fixes on the road towards radar 1: outside its outer ring, then inside it. */
    static void driveTowardsRadar1(Context context) throws Exception {
        // The first fix is outside the radar's outer ring and the second inside it; each one waits
        // so the app handles it.
        fix(context, 41.6948, 44.8030, true);
        fix(context, 41.6966, 44.7996, true);
    }

    /** Lets the clock run for ms while network threads answer. */
    static void idle(long ms) throws Exception {
        // Each step moves the looper clock 20 ms and sleeps 10 ms in real time. For example,
        // idle(2500) takes 125 steps, about 1.25 s of real time plus the work done.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 checks with idle(20) in between give up after 10 s of looper time, about 5 s of real
        // sleep.
        for (int i = 0; i < 500; i++) {
            if (condition.call()) {
                return;
            }
            idle(20);
        }
        fail("timed out");
    }

    /** A finger down and up on a view at x, y. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Up comes 50 ms after down at the same point, so the view sees a plain tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Types into a place field and taps the first suggestion the server gives. */
    static void typeAndPick(AutoCompleteTextView field, String text) throws Exception {
        field.requestFocus();
        // With focus on the field, setting the text starts filtering against the server.
        field.setText(text);
        waitFor(() -> field.isPopupShowing() && field.getAdapter().getCount() > 0);
        // The suggestion list sits in the private mPopup field, so reflection is used to reach its
        // ListView.
        Field popupField = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popupField.setAccessible(true);
        ListView list = ((ListPopupWindow) popupField.get(field)).getListView();
        waitFor(() -> list.getChildCount() > 0);
        // The first row shown is clicked at position 0, as a tap on the top suggestion would.
        list.performItemClick(list.getChildAt(0), 0, 0);
    }
}
