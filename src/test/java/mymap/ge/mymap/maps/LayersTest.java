/*
 * Checks the map-layers screen end to end against the local server. Each test opens Home, starts
 * ChooseMapsTypeActivity through the layers button and clicks rows of its expandable list. The
 * result is then fed back to Home by hand, and the rebuilt map, the saved Settings and the
 * server's stored state for the device are checked. openLayers and returnTo run the activity
 * lifecycle that Robolectric does not drive on its own: Home is stopped while the layers screen is
 * in front and restarted before the result is delivered. group, child and row scroll the list so
 * that the wanted row has a view to click.
 */
package mymap.ge.mymap.maps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mymap.ge.mymap.LocalServer;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.ChooseMapsTypeActivity;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.activities.WeatherActivity;
import mymap.ge.mymap.fragment.AddOrganisationFragment;
import mymap.ge.mymap.fragment.SettingsFragment;
import mymap.ge.mymap.models.FavouriteOrg;
import mymap.ge.mymap.services.RadarsLocationService;
import mymap.ge.mymap.util.Settings;

import static mymap.ge.mymap.maps.MapsTestSupport.LAT;
import static mymap.ge.mymap.maps.MapsTestSupport.driveTowardsRadar1;
import static mymap.ge.mymap.maps.MapsTestSupport.idle;
import static mymap.ge.mymap.maps.MapsTestSupport.mainMap;
import static mymap.ge.mymap.maps.MapsTestSupport.mapsFragment;
import static mymap.ge.mymap.maps.MapsTestSupport.newDevice;
import static mymap.ge.mymap.maps.MapsTestSupport.openHome;
import static mymap.ge.mymap.maps.MapsTestSupport.tap;
import static mymap.ge.mymap.maps.MapsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The layers screen and the map rebuilt from what it returns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LayersTest {

    /**
     * Runs on both sides of every test, so static values left by one test cannot reach the next
     * one or another test class.
     */
    @Before
    @After
    public void reset() throws Exception {
        MapsTestSupport.resetStatics();
    }

    @Test
    public void chosenProviderAndTypeRebuildTheMap() throws Exception {
        // The device id is kept so that the server state read back later is this test's alone.
        String udid = newDevice("layers");
        ActivityController<HomeActivity> home = openHome();
        View root = mapsFragment(home.get()).getView();
        // The tutorial overlay shows on a new device's first opening, so it is dismissed before
        // the map is used.
        root.findViewById(R.id.label_tutorial_button).performClick();
        ActivityController<ChooseMapsTypeActivity> layers = openLayers(home);
        ExpandableListView list = layers.get().findViewById(R.id.content_choose_maps_type_expandable_listview);
        // Group 6, child 2 is expected to be the Cycle entry; the label check makes a change in
        // the list order fail here rather than further on.
        View cycle = child(list, 6, 2);
        assertEquals("Cycle", ((TextView) cycle.findViewById(R.id.cell_map_group_type_item)).getText().toString());
        // performItemClick with the flat position goes through the list's child-click handling,
        // the same path a real tap takes.
        list.performItemClick(cycle, list.getPositionForView(cycle), 0);
        returnTo(home, layers);

        // With this provider chosen, the map container's first child is an osmdroid MapView, and
        // its tile source name shows the chosen type.
        MapView osm = (MapView) ((ViewGroup) root.findViewById(R.id.mapContainer)).getChildAt(0);
        assertEquals("CycleMap", osm.getTileProvider().getTileSource().name());
        assertEquals(LAT, osm.getMapCenter().getLatitude(), 1e-3);
        assertEquals(View.GONE, root.findViewById(R.id.flMiniMapBlock).getVisibility());
        // Settings stores the choice as provider 4 and type 1, while the server records the same
        // choice as layer 5.
        assertEquals(4, Settings.getMapSDK());
        assertEquals(1, Settings.getMapType());
        // The settings upload runs in the background, so the server state is polled until the
        // layer appears.
        waitFor(() -> new JSONObject(LocalServer.state(udid)).getJSONObject("settings").getInt("layer") == 5);
        // the zoom buttons work with the user's position in the middle of the map
        int zoom = osm.getZoomLevel();
        // Each button must move exactly one zoom level; the idle gives the change time to finish
        // before the level is read.
        root.findViewById(R.id.fragment_maps_zoomout).performClick();
        idle(1000);
        assertEquals(zoom - 1, osm.getZoomLevel());
        root.findViewById(R.id.fragment_maps_zoomin).performClick();
        idle(1000);
        assertEquals(zoom, osm.getZoomLevel());

        // one tap on today's weather in Tbilisi opens its weather screen once
        draw(root);
        // Drawing first lets the map work out its projection for the current size and centre;
        // toPixels then gives the screen point for the city's coordinates.
        Point tbilisi = osm.getProjection().toPixels(new GeoPoint(41.7151, 44.8271), null);
        // The tap lands 10 px above the projected point. Exactly one started activity, and no
        // second, shows that the tap is handled once.
        tap(osm, tbilisi.x, tbilisi.y - 10);
        idle(400);
        Intent weather = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), weather.getComponent().getClassName());
        assertEquals("Tbilisi", weather.getStringExtra("city_en"));
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        // the radars and the weather are drawn once each, also after the app comes back
        assertEquals(2, itemOverlays(osm));
        // A full trip to the background and back must not add duplicate overlays, so the count has
        // to stay at two.
        home.pause().stop().restart().start().resume();
        idle(2500);
        assertEquals(2, itemOverlays(osm));

        // the next opening shows the saved provider and type at the same place
        home.pause().stop().destroy();
        // A new HomeActivity must show the provider and camera saved by the destroyed one.
        home = openHome();
        root = mapsFragment(home.get()).getView();
        // root and osm are looked up again because the old views belong to the destroyed activity.
        osm = (MapView) ((ViewGroup) root.findViewById(R.id.mapContainer)).getChildAt(0);
        assertEquals("CycleMap", osm.getTileProvider().getTileSource().name());
        assertEquals(LAT, osm.getMapCenter().getLatitude(), 1e-3);

        // a finger held still on the map gives the point it went down on, 75 dp higher
        Point p = osm.getProjection().toPixels(osm.getMapCenter(), null);
        // The finger goes down, moves 3 px and is then held. The sleep and the idle give the press
        // time to be recognised despite that small jitter.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0);
        osm.dispatchTouchEvent(down);
        down.recycle(); // as the input system does after each event
        osm.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, p.x + 3, p.y + 3, 0));
        Thread.sleep(700);
        // At xhdpi the density is 2, so 75 dp is 150 px. The expected point is computed before the
        // map moves.
        IGeoPoint pressed = osm.getProjection().fromPixels(p.x, p.y - 150);
        idle(1000);
        assertEquals(View.VISIBLE, root.findViewById(R.id.linearLayout).getVisibility());
        // The map re-centres on the raised point, checked to within 1e-6 degrees on each axis.
        assertEquals(pressed.getLatitude(), osm.getMapCenter().getLatitude(), 1e-6);
        assertEquals(pressed.getLongitude(), osm.getMapCenter().getLongitude(), 1e-6);

        // a saved point opened from the favourites comes into view
        FavouriteOrg point = new FavouriteOrg();
        // FavouriteOrg takes its coordinates as strings, which the map parses when the point is
        // opened.
        point.setTitle("Gym");
        point.setLat("41.7101");
        point.setLng("44.789");
        home.get().openMapFragment(point);
        idle(1000);
        // The MapView is fetched anew instead of reusing osm, and its centre must match the saved
        // point to within 1e-4 degrees.
        osm = (MapView) ((ViewGroup) mapsFragment(home.get()).getView().findViewById(R.id.mapContainer)).getChildAt(0);
        assertEquals(41.7101, osm.getMapCenter().getLatitude(), 1e-4);
        assertEquals(44.789, osm.getMapCenter().getLongitude(), 1e-4);
        // and an organisation can be added there
        mapsFragment(home.get()).getView().findViewById(R.id.fragment_maps_add_organisation).performClick();
        // Adding an organisation switches fragments asynchronously, so the test polls the active
        // fragment.
        waitFor(() -> HomeActivity.currentActiveFragment instanceof AddOrganisationFragment);
    }

    @Test
    public void layerSwitchesAndTheSettingsRow() throws Exception {
        newDevice("switches");
        ActivityController<HomeActivity> home = openHome();
        GoogleMap map = mainMap(home.get());
        assertFalse(map.isTrafficEnabled());
        // Ten radar markers plus eight weather markers. Waiting for all 18 makes sure both server
        // answers arrived before any layer is changed.
        waitFor(() -> map.getMarkers().size() == 10 + 8);
        ActivityController<ChooseMapsTypeActivity> layers = openLayers(home);
        ExpandableListView list = layers.get().findViewById(R.id.content_choose_maps_type_expandable_listview);
        // Groups 1 and 2 toggle layers. Afterwards traffic is on, the weather markers are gone and
        // group 2's switch reads unchecked.
        group(list, 1).performClick();
        group(list, 2).performClick();
        assertFalse(((Switch) group(list, 2).findViewById(R.id.cell_map_layers_switch)).isChecked());
        // OK finishes the layers screen with its result, which returnTo then delivers.
        layers.get().findViewById(R.id.activity_choose_maps_type_ok).performClick();
        returnTo(home, layers);
        assertTrue(map.isTrafficEnabled());
        assertEquals("the radars without the weather", 10, map.getMarkers().size());

        // the radar row is open on its "work in background" switch
        layers = openLayers(home);
        list = layers.get().findViewById(R.id.content_choose_maps_type_expandable_listview);
        // The started-services record is cleared first, so getNextStartedService returns the
        // service this click starts and not an earlier one.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Child 0 of the radar group is the background switch, and turning it on also starts
        // RadarsLocationService.
        child(list, 0, 0).performClick();
        assertTrue(Settings.isRadarsWorkInBackground());
        assertEquals(RadarsLocationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Clicking the radar group itself turns radars off. That also clears the background flag,
        // stops the service and leaves the group with no children.
        group(list, 0).performClick();
        assertFalse(Settings.isRadarsEnabled());
        assertFalse(Settings.isRadarsWorkInBackground());
        assertEquals(RadarsLocationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));

        // the settings row closes the screen and opens the settings, the map takes the changes
        View settings = group(list, 3);
        // Group 3, the settings row, goes through performItemClick like a child row, and clicking
        // it closes the layers screen.
        list.performItemClick(settings, list.getPositionForView(settings), 0);
        returnTo(home, layers);
        assertTrue(HomeActivity.currentActiveFragment instanceof SettingsFragment);
        // Radars were switched off above, so no markers remain. The map is back on SDK 3, normal
        // type, with traffic still on.
        assertTrue("no radars", map.getMarkers().isEmpty());
        assertEquals(3, Settings.getMapSDK());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertTrue(map.isTrafficEnabled());

        // and nothing warns inside a radar's zone
        driveTowardsRadar1(home.get());
        // The last fix lies inside radar 1's zone; with radars off, no alert fragment may be
        // added.
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("RadarAlertFragment"));
    }

    /** The layers button, and the screen it starts while Home waits behind it. */
    private static ActivityController<ChooseMapsTypeActivity> openLayers(ActivityController<HomeActivity> home) throws Exception {
        // The button only records a start request, so the layers activity is built from the
        // captured intent.
        mapsFragment(home.get()).getView().findViewById(R.id.fragment_maps_layer_types).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        ActivityController<ChooseMapsTypeActivity> layers = Robolectric.buildActivity(ChooseMapsTypeActivity.class, intent).setup();
        // Home is paused, its state saved and then stopped while the layers screen covers it, so
        // Home's own save-and-restore code runs on the way back.
        home.pause().saveInstanceState(new Bundle()).stop();
        idle(200);
        return layers;
    }

    /** Hands the screen's result to Home, which comes back to the front. */
    private static void returnTo(ActivityController<HomeActivity> home, ActivityController<ChooseMapsTypeActivity> layers) throws Exception {
        // Only a finished screen has a result worth delivering, so the layers screen must have
        // ended itself.
        assertTrue(layers.get().isFinishing());
        home.restart().start();
        // Robolectric finds Home's request code by matching this intent against the ones Home
        // started for a result, so an intent for the same activity is enough.
        Intent request = new Intent(home.get(), ChooseMapsTypeActivity.class);
        // The result arrives after start and before resume, the point where onActivityResult runs
        // on a device.
        shadowOf(home.get()).receiveResult(request, shadowOf(layers.get()).getResultCode(), shadowOf(layers.get()).getResultIntent());
        home.resume();
        // The layers screen is torn down only after Home has its result, and the long idle lets
        // Home rebuild the map.
        layers.pause().stop().destroy();
        idle(2500);
    }

    private static View group(ExpandableListView list, int group) throws Exception {
        // Flat positions count visible group and child rows together, so a group's flat position
        // grows when an earlier group is expanded.
        return row(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
    }

    private static View child(ExpandableListView list, int group, int child) throws Exception {
        // A child of a collapsed group has no flat position, so the group is expanded first.
        list.expandGroup(group);
        return row(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
    }

    /** The row at a flat position, scrolled into view. */
    private static View row(ExpandableListView list, int position) throws Exception {
        // setSelection scrolls the row into view, but getChildAt counts from the first visible
        // row. For example, position 12 with row 9 first on screen gives child 3. A row still off
        // screen gives null.
        list.setSelection(position);
        idle(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The radar, weather and point layers of an OpenStreetMap map. */
    private static int itemOverlays(MapView osm) {
        // Only itemized icon overlays are counted; tile and other overlays are left out.
        int count = 0;
        for (Overlay overlay : osm.getOverlays()) {
            if (overlay instanceof ItemizedIconOverlay) {
                count++;
            }
        }
        return count;
    }

    /** One frame of the screen, as the device draws after a change. */
    private static void draw(View view) {
        // The root view is drawn into a throwaway bitmap just to run a draw pass; nothing is kept.
        View top = view.getRootView();
        top.draw(new Canvas(Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
