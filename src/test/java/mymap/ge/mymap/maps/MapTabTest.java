/*
 * Exercises the map tab of Home on the Google map against the local server. Each test starts from
 * reset statics and a new device, opens Home with a known fix and dismisses the tutorial where it
 * would cover the map. The map is driven through its own click and long-click calls and through
 * touch events on the buttons. The test then reads back views, Settings, started intents and the
 * state the server stored for the device. longPress and assertCamera are shared by the popup and
 * camera tests.
 */
package mymap.ge.mymap.maps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mymap.ge.mymap.LocalServer;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.activities.RoutesActivity;
import mymap.ge.mymap.fragment.AddOrganisationFragment;
import mymap.ge.mymap.fragment.MapsFragment;
import mymap.ge.mymap.fragment.OrganisationsFragment;
import mymap.ge.mymap.fragment.SingleInputDialogFragment;
import mymap.ge.mymap.util.Settings;

import static mymap.ge.mymap.maps.MapsTestSupport.LAT;
import static mymap.ge.mymap.maps.MapsTestSupport.LNG;
import static mymap.ge.mymap.maps.MapsTestSupport.idle;
import static mymap.ge.mymap.maps.MapsTestSupport.mainMap;
import static mymap.ge.mymap.maps.MapsTestSupport.mapOf;
import static mymap.ge.mymap.maps.MapsTestSupport.mapsFragment;
import static mymap.ge.mymap.maps.MapsTestSupport.newDevice;
import static mymap.ge.mymap.maps.MapsTestSupport.openHome;
import static mymap.ge.mymap.maps.MapsTestSupport.tap;
import static mymap.ge.mymap.maps.MapsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map tab: opening, its buttons, the mini map, the point popup and the tutorial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapTabTest {
    /**
     * The address the server gives for points near the test fix; both the popup and the route
     * screen must show it.
     */
    private static final String ADDRESS = "8 Rustaveli Avenue, Tbilisi, Georgia";

    @Before
    @After
    public void reset() throws Exception {
        MapsTestSupport.resetStatics();
    }

    @Test
    public void mapOpensAtTheFixThenAtTheSavedCamera() throws Exception {
        newDevice("open");
        ActivityController<HomeActivity> controller = openHome();
        View root = mapsFragment(controller.get()).getView();
        GoogleMap map = mainMap(controller.get());
        // On a first opening nothing is saved, so the camera sits on the fix at zoom 12.
        assertCamera(map, LAT, LNG, 12);
        // A non-null position shows that the my-location layer is on.
        assertNotNull("my-location layer", map.getMyLocation());

        root.findViewById(R.id.fragment_maps_zoomin).performClick();
        idle(100);
        assertCamera(map, LAT, LNG, 13);
        // a single tap on my location centres and keeps the zoom, a double tap zooms to 15
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.71, 44.78), 13));
        View myLocation = root.findViewById(R.id.fragment_maps_mylocation);
        // Raw touch events let the button's own tap handling tell single from double. One tap
        // re-centres and keeps zoom 13, and two in a row re-centre at 15.
        tap(myLocation, 5, 5);
        idle(600);
        assertCamera(map, LAT, LNG, 13);
        tap(myLocation, 5, 5);
        tap(myLocation, 5, 5);
        idle(600);
        assertCamera(map, LAT, LNG, 15);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.72, 44.8), 15));
        // Home is destroyed with the camera moved, and the next Home must open at that camera
        // rather than at the fix.
        controller.pause().stop().destroy();
        assertCamera(mainMap(openHome().get()), 41.72, 44.8, 15);
    }

    @Test
    public void miniMapMenuChangesTheMapType() throws Exception {
        String udid = newDevice("mini");
        HomeActivity home = openHome().get();
        View root = mapsFragment(home).getView();
        root.findViewById(R.id.label_tutorial_button).performClick();
        GoogleMap map = mainMap(home);
        // The mini map is a child fragment in flMiniMap, reached the same way as the main map.
        GoogleMap mini = mapOf(mapsFragment(home).getChildFragmentManager().findFragmentById(R.id.flMiniMap));
        assertEquals(View.VISIBLE, root.findViewById(R.id.flMiniMapBlock).getVisibility());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, mini.getMapType());
        assertEquals(9, mini.getCameraPosition().zoom, 0.01);

        // Clicking the mini map at its own centre opens a type menu with three entries, and the
        // first one is shown in bold.
        mini.performClick(mini.getCameraPosition().target);
        RecyclerView menu = root.findViewById(R.id.rcMapTypeMenu);
        waitFor(() -> menu.getChildCount() == 3);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(((TextView) menu.getChildAt(0).findViewById(R.id.tvTitle)).getTypeface().isBold());

        // Picking the third entry hides the menu and makes the main map satellite. The mini map
        // switches to normal, Settings stores type 2 and the server receives layer 3.
        menu.getChildAt(2).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, mini.getMapType());
        assertEquals(2, Settings.getMapType());
        waitFor(() -> new JSONObject(LocalServer.state(udid)).getJSONObject("settings").getInt("layer") == 3);
    }

    @Test
    public void longPressGivesTheAddressToShareAndSave() throws Exception {
        String udid = newDevice("popup");
        HomeActivity home = openHome().get();
        View root = mapsFragment(home).getView();
        root.findViewById(R.id.label_tutorial_button).performClick();
        GoogleMap map = mainMap(home);
        TextView address = longPress(home, map, 41.6963, 44.7991);
        assertEquals(View.VISIBLE, root.findViewById(R.id.llExtraButtons).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.fragment_maps_static_pin).getVisibility());
        // buttons write their words as given: Georgian capitals have no glyphs in the fonts
        assertNull(((TextView) root.findViewById(R.id.fragment_maps_cancel)).getTransformationMethod());

        // Share goes through a chooser, and the send intent is inside it as EXTRA_INTENT. Its link
        // carries the pressed point, longitude first, at zoom 12.
        root.findViewById(R.id.fragment_maps_share_container).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://citymaps.example/en_US/point/44.7991/41.6963/12/g", share.getStringExtra(Intent.EXTRA_TEXT));

        // Save opens a dialog whose name field is filled in with the popup's address.
        root.findViewById(R.id.fragment_maps_save_point).performClick();
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.bookmark_name);
        assertEquals(address.getText().toString(), name.getText().toString());
        name.setText("Home");
        // The dialog's positive button must also keep its text as given, like the map buttons.
        assertNull(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getTransformationMethod());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast is the sign that the server call has finished, so the stored favourites can be
        // read right after.
        waitFor(() -> home.getString(R.string.point_saved_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // The server must hold exactly one favourite, with the new title and the pressed
        // coordinates as strings.
        JSONArray favourites = new JSONObject(LocalServer.state(udid)).getJSONArray("favourites");
        assertEquals(1, favourites.length());
        assertEquals("Home", favourites.getJSONObject(0).getString("title"));
        assertEquals("41.6963", favourites.getJSONObject(0).getString("lat"));
        assertEquals("44.7991", favourites.getJSONObject(0).getString("lng"));

        // the dialog made anew through its empty constructor, as after the screen turns, closes
        SingleInputDialogFragment again = new SingleInputDialogFragment();
        // The dialog has no arguments, yet its positive button must still close it.
        again.show(mapsFragment(home).getFragmentManager(), null);
        idle(100);
        ((AlertDialog) again.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(again.isAdded());

        // Back must close the point popup.
        home.onBackPressed();
        assertEquals(View.GONE, root.findViewById(R.id.linearLayout).getVisibility());
    }

    @Test
    public void popupButtonsOpenRouteWhatIsHereAndAddOrganisation() throws Exception {
        newDevice("popup-nav");
        HomeActivity home = openHome().get();
        View root = mapsFragment(home).getView();
        root.findViewById(R.id.label_tutorial_button).performClick();
        GoogleMap map = mainMap(home);
        // Pressing at the fix itself gives a point the route screen can be checked against.
        longPress(home, map, LAT, LNG);

        root.findViewById(R.id.fragment_maps_to_container).performClick();
        Intent route = shadowOf(home).getNextStartedActivity();
        assertEquals(RoutesActivity.class.getName(), route.getComponent().getClassName());
        // RoutesActivity is built from the captured intent, and the pressed address must be in its
        // destination field.
        RoutesActivity routes = Robolectric.buildActivity(RoutesActivity.class, route).setup().get();
        idle(300);
        assertEquals(ADDRESS, ((TextView) routes.findViewById(R.id.autocomplete_to)).getText().toString());
        // The route map is a platform MapFragment found through getFragmentManager; mapOf handles
        // that kind too.
        GoogleMap routesMap = mapOf(routes.getFragmentManager().findFragmentById(R.id.activity_routes_map));
        assertEquals(new LatLng(LAT, LNG), routesMap.getMarkers().get(0).getPosition());

        root.findViewById(R.id.what_is_here_container).performClick();
        idle(300);
        // What-is-here must switch Home to the organisations list, and back then returns to the
        // map.
        assertTrue(HomeActivity.currentActiveFragment instanceof OrganisationsFragment);
        home.onBackPressed();
        idle(300);
        root.findViewById(R.id.fragment_maps_add_organisation).performClick();
        waitFor(() -> HomeActivity.currentActiveFragment instanceof AddOrganisationFragment);
        // Opening add-organisation must also close the popup.
        assertEquals(View.GONE, root.findViewById(R.id.linearLayout).getVisibility());
    }

    @Test
    public void tutorialShowsOnTheFirstAndFifthOpening() throws Exception {
        newDevice("tutorial");
        ActivityController<HomeActivity> first = openHome();
        View tutorial = mapsFragment(first.get()).getView().findViewById(R.id.fragment_maps_tutorialview);
        // A new device sees the tutorial on its first opening, and its button hides it.
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        mapsFragment(first.get()).getView().findViewById(R.id.label_tutorial_button).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        first.pause().stop().destroy();

        ActivityController<HomeActivity> second = openHome();
        assertEquals(View.GONE, mapsFragment(second.get()).getView().findViewById(R.id.fragment_maps_tutorialview).getVisibility());
        second.pause().stop().destroy();
        // the third and fourth openings
        second.get().getSharedPreferences("AppPreferenceFile", 0).edit().putInt(MapsFragment.TUTORIAL_PREFERENCE, 4).commit();
        HomeActivity fifth = openHome().get();
        assertEquals(View.VISIBLE, mapsFragment(fifth).getView().findViewById(R.id.fragment_maps_tutorialview).getVisibility());
    }

    /** A long press on the map and the popup it opens, once the server's address is shown. */
    private static TextView longPress(HomeActivity home, GoogleMap map, double lat, double lng) throws Exception {
        // The long click goes straight to the map object and starts the server's address lookup.
        map.performLongClick(new LatLng(lat, lng));
        TextView address = mapsFragment(home).getView().findViewById(R.id.fragment_address);
        // The address arrives from the server later, so the test polls until the field has text.
        waitFor(() -> address.getText().length() > 0);
        assertEquals(View.VISIBLE, mapsFragment(home).getView().findViewById(R.id.linearLayout).getVisibility());
        assertEquals(ADDRESS, address.getText().toString());
        return address;
    }

    private static void assertCamera(GoogleMap map, double lat, double lng, float zoom) {
        CameraPosition camera = map.getCameraPosition();
        // Coordinates must match to within 1e-6 degrees and zoom to within 0.01.
        assertEquals(lat, camera.target.latitude, 1e-6);
        assertEquals(lng, camera.target.longitude, 1e-6);
        assertEquals(zoom, camera.zoom, 0.01);
    }
}
