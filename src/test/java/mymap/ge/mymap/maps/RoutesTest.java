/*
 * Drives the routes screen under Robolectric. Each test opens RoutesActivity through open, which
 * seeds a location fix before start and gives the from-field focus, then keeps the activity and
 * its map in fields that text and fixListeners read. The ends come from typed suggestions, the
 * my-location button, a long press, route-point extras or marker drags, and the tests assert field
 * texts, marker positions, polylines and the distance and speed labels. Later steps send fixes and
 * radar broadcasts, check the speed-limit label, and check that the activity stops listening for
 * location once its route is cleared or it is destroyed.
 */
package mymap.ge.mymap.maps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.RoutesActivity;
import mymap.ge.mymap.api.ServiceGenerator;
import mymap.ge.mymap.entity.RoutePoint;
import mymap.ge.mymap.models.Radar;

import static mymap.ge.mymap.maps.MapsTestSupport.LAT;
import static mymap.ge.mymap.maps.MapsTestSupport.LNG;
import static mymap.ge.mymap.maps.MapsTestSupport.fix;
import static mymap.ge.mymap.maps.MapsTestSupport.idle;
import static mymap.ge.mymap.maps.MapsTestSupport.mapOf;
import static mymap.ge.mymap.maps.MapsTestSupport.newDevice;
import static mymap.ge.mymap.maps.MapsTestSupport.typeAndPick;
import static mymap.ge.mymap.maps.MapsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The routes screen: its two ends, the route drawn between them and what it shows on the way. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RoutesTest {
    /**
     * The address the screen shows for the seeded fix at LAT, LNG, as the my-location step
     * asserts.
     */
    private static final String RUSTAVELI_8 = "8 Rustaveli Avenue, Tbilisi, Georgia";
    /**
     * The address the screen shows for the long-pressed point 41.729, 44.733.
     */
    private static final String VAZHA_71 = "71 Vazha-Pshavela Avenue, Tbilisi, Georgia";

    /**
     * Set by open, and every helper reads views through it, so open must run first in each test.
     */
    private RoutesActivity routes;
    private GoogleMap map;

    @Before
    @After
    public void reset() throws Exception {
        MapsTestSupport.resetStatics();
    }

    @Test
    public void walkingRouteBetweenTwoPlacesIsDrawnWithItsDistance() throws Exception {
        open(new Intent(), "walk");
        typeAndPick((AutoCompleteTextView) text(R.id.autocomplete_from), "Rustaveli 37");
        // Picking a suggestion places one marker for the start; the second pick brings the count
        // to two.
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals("37 Rustaveli Avenue, Tbilisi, Georgia", text(R.id.autocomplete_from).getText().toString());
        typeAndPick((AutoCompleteTextView) text(R.id.autocomplete_to), "Chavchavadze 64");
        waitFor(() -> map.getMarkers().size() == 2);
        // Markers come back in the order placed: the start first, then the destination.
        assertEquals(new LatLng(41.7012, 44.7942), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(41.7105, 44.76), map.getMarkers().get(1).getPosition());
        // The start-navigation container is visible once both ends are set.
        assertEquals(View.VISIBLE, routes.findViewById(R.id.activity_routes_start_navigation_button_container).getVisibility());

        routes.findViewById(R.id.routes_walking).performClick();
        waitFor(() -> map.getPolylines().size() == 1);
        // The expected label is the straight-line distance: about 3,024 m between the two points,
        // so "3.0 km" with one decimal in the default locale.
        float[] metres = new float[1];
        Location.distanceBetween(41.7012, 44.7942, 41.7105, 44.76, metres);
        assertEquals(String.format(Locale.getDefault(), "%.1f km", metres[0] / 1000), text(R.id.tvDistance).getText().toString());
        // Masked with AND because other window flags may be set as well.
        assertTrue((routes.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void endsFromMyLocationAndLongPressSwappedDraggedAndDriven() throws Exception {
        open(new Intent(), "drive");
        // The button uses the fix seeded in open, so the start lands exactly on LAT, LNG.
        routes.findViewById(R.id.ivGetMyLocation).performClick();
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals(RUSTAVELI_8, text(R.id.autocomplete_from).getText().toString());
        assertEquals(new LatLng(LAT, LNG), map.getMarkers().get(0).getPosition());

        map.performLongClick(new LatLng(41.729, 44.733));
        // The popup and its address arrive asynchronously, so the wait checks that the view exists
        // before reading its text.
        waitFor(() -> routes.findViewById(R.id.route_down_address) != null && ((TextView) routes.findViewById(R.id.route_down_address)).getText().length() > 0);
        assertEquals(VAZHA_71, ((TextView) routes.findViewById(R.id.route_down_address)).getText().toString());
        // route_down_to makes the long-pressed point the destination.
        routes.findViewById(R.id.route_down_to).performClick();
        assertEquals(VAZHA_71, text(R.id.autocomplete_to).getText().toString());
        // Swap exchanges the two ends, so the long-pressed point becomes the start.
        routes.findViewById(R.id.routes_swap).performClick();
        assertEquals(VAZHA_71, text(R.id.autocomplete_from).getText().toString());
        assertEquals(RUSTAVELI_8, text(R.id.autocomplete_to).getText().toString());

        routes.findViewById(R.id.routes_driving).performClick();
        waitFor(() -> map.getPolylines().size() == 1);
        // The driven polyline begins at the swapped-in start, latitude 41.729.
        assertEquals(41.729, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-5);
        // dragging the start marker to another address routes again from there
        Marker start = null;
        // The start marker is found by exact LatLng equality with the point it was placed on.
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().equals(new LatLng(41.729, 44.733))) {
                start = marker;
            }
        }
        // Dragging looks up the new start's address and routes again; the field and the polyline
        // change separately, hence two waits.
        map.performMarkerDrag(start, new LatLng(41.7012, 44.7942));
        waitFor(() -> text(R.id.autocomplete_from).getText().toString().startsWith("37 Rustaveli"));
        waitFor(() -> Math.abs(map.getPolylines().get(0).getPoints().get(0).latitude - 41.7012) < 1e-5);

        // the driving panel shows the speed between two fixes some seconds apart
        Location first = fix(routes, 41.6990, 44.7960, true);
        // With the fixes about 4.7 s apart, the roughly 87 m between them works out to about 66
        // km/h, since km divided by hours is truncated to an int.
        idle(4700);
        Location second = fix(routes, 41.6985, 44.7968, true);
        double hours = (second.getTime() - first.getTime()) / 3600000.0;
        assertEquals((int) (first.distanceTo(second) / 1000 / hours) + " km/h", text(R.id.tvSpeed).getText().toString());

        // a letter taken from the destination drops it: a drag of the start then routes nothing
        Editable to = (Editable) text(R.id.autocomplete_to).getText();
        // The field's text is an Editable because the view is editable, so the last character can
        // be deleted in place.
        to.delete(to.length() - 1, to.length());
        map.performMarkerDrag(start, new LatLng(41.729, 44.733));
        // Only the start's address is awaited here, because no new polyline is expected.
        waitFor(() -> text(R.id.autocomplete_from).getText().toString().equals(VAZHA_71));

        // in route mode the my-location button clears the route
        routes.findViewById(R.id.ivGetMyLocation).performClick();
        // Clearing happens at once on the click, with no wait.
        assertTrue(map.getPolylines().isEmpty());
        assertEquals("", text(R.id.autocomplete_from).getText().toString());
        assertEquals("", text(R.id.autocomplete_to).getText().toString());
        // The activity itself is the location listener, so its absence means it no longer asks for
        // fixes.
        assertFalse("no fixes asked for", fixListeners().contains(routes));
    }

    @Test
    public void radarPinsAndWarningsOnTheWay() throws Exception {
        // Radars version "r1" are fetched and stored before the screen opens, so it can pin them:
        // ten radars plus the two route ends make twelve markers.
        Radar[] radars = ServiceGenerator.getServerApi("http://geo-catalog.example").getRadars("r1").blockingGet();
        MyApplication.getInstance().getData().toBlocking().insert(Arrays.asList(radars));
        // The two ends come in as RoutePoint extras under "route_point_a" and "route_point_b".
        Intent intent = new Intent()
                .putExtra("route_point_a", new RoutePoint("A", new mymap.ge.mymap.entity.place_detailed.Location(41.6930, 44.8040)))
                .putExtra("route_point_b", new RoutePoint("B", new mymap.ge.mymap.entity.place_detailed.Location(41.7012, 44.7942)));
        ActivityController<RoutesActivity> controller = open(intent, "radars");
        waitFor(() -> map.getMarkers().size() == 12);
        routes.findViewById(R.id.routes_walking).performClick();
        waitFor(() -> map.getPolylines().size() == 1);

        // Two fixes moving along the walked route towards a radar raise its 60 limit in the
        // screen's own label.
        fix(routes, 41.6948, 44.8030, true);
        fix(routes, 41.6966, 44.7996, true);
        assertEquals("60", ((TextView) routes.findViewById(R.id.tvSpeedLimit)).getText().toString());
        // Idle lets that warning close before the next one is sent.
        idle(6000);

        // a warning while the screen is in the background waits for it
        controller.pause().saveInstanceState(new Bundle()).stop();
        // Sent while the screen is stopped; it must be kept and shown only after resume.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("radar_warning").putExtra("speed_limit", 80));
        idle(300);
        controller.restart().start().resume();
        idle(100);
        // The held warning's 80 replaces the earlier 60 once the screen is back.
        assertEquals("80", ((TextView) routes.findViewById(R.id.tvSpeedLimit)).getText().toString());
        // closed, the screen asks for no more fixes
        controller.pause().stop().destroy();
        // routes still points to the destroyed activity, so the check covers that instance.
        assertFalse(fixListeners().contains(routes));
    }

    /** The routes screen as the home menu or the map popup opens it, with a fix known. */
    private ActivityController<RoutesActivity> open(Intent intent, String device) throws Exception {
        // Each test sets up its own device, with its name prefixed "routes-".
        newDevice("routes-" + device);
        ActivityController<RoutesActivity> controller = Robolectric.buildActivity(RoutesActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), RoutesActivity.class)).create();
        // The fix is seeded between create and start, so the location is already known when the
        // screen starts.
        fix(controller.get(), LAT, LNG, false);
        controller.start().resume().visible().windowFocusChanged(true);
        routes = controller.get();
        // a device gives the first field the focus when the window opens (target SDK 27); the
        // shadow activity reports focus only when told
        text(R.id.autocomplete_from).requestFocus();
        shadowOf(routes).setCurrentFocus(text(R.id.autocomplete_from));
        // The map fragment is looked up in the framework fragment manager, not the support one.
        map = mapOf(routes.getFragmentManager().findFragmentById(R.id.activity_routes_map));
        // Half a second of idle lets the map and the first views settle.
        idle(500);
        return controller;
    }

    /**
     * The location listeners registered with the shadow LocationManager of the routes activity.
     */
    private List<LocationListener> fixListeners() {
        return shadowOf((LocationManager) routes.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners();
    }

    /**
     * Every id passed here must belong to a TextView or one of its subclasses, or the cast throws.
     */
    private TextView text(int id) {
        return (TextView) routes.findViewById(id);
    }
}
