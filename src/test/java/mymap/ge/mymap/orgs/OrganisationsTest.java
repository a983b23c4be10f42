/*
 * Checks the screen that lists a category's organisations against its map, under both Google Maps
 * and osmdroid. Each test opens a category the way the catalog does and compares the adapter rows
 * with what the map draws: Google markers by their sorted positions, osmdroid markers through the
 * map's RadiusMarkerClusterer overlay. A change of map type is simulated by pausing the activity,
 * delivering a result to the layers screen's request and resuming; the map is then fetched again,
 * because a new one is built. Later tests push "what is here" screens, unwind them with Back and
 * tear the app down while answers are still pending.
 */
package mymap.ge.mymap.orgs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.entity.Organisation;
import mymap.ge.mymap.fragment.MainTabsFragment;
import mymap.ge.mymap.fragment.OrganisationsFragment;
import mymap.ge.mymap.util.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 21 and 23: the organisations of a category on the map and in the list, branches and
 * "what is here".
 */
public class OrganisationsTest extends OrgsTestBase {
    /**
     * Catalog ids that openCategory looks up in the loaded catalog; an id that is not there opens
     * nothing, and openCategory then fails.
     */
    private static final int PHARMACIES = 21;
    private static final int HOTELS = 6;

    @Test
    public void organisationsOfACategoryAreMarkedCalledAndReloadedAroundTheMap() {
        startHome(null);
        ListView list = openCategory(PHARMACIES);
        // Names can repeat because every row is a separate place; the order is the one the list
        // shows for the fixed fix.
        assertEquals(Arrays.asList("Aversi", "Aversi", "PSP", "GPC", "PSP", "Aversi"), column(list, R.id.cell_organisation_in_category_list_name));
        // In these rows the working-hours view shows the address, which is why every address check
        // reads this column.
        assertEquals("80 Aghmashenebeli Avenue, Tbilisi", column(list, R.id.cell_organisation_in_category_list_working_hours).get(0));
        assertEquals("2.0 km", column(list, R.id.cell_organisation_in_category_list_distance).get(0));

        // one clustered marker on each organisation
        GoogleMap map = map(fragment("OrganisationsFragment"), R.id.activity_organisationmapContainer);
        // Markers can be added in steps; the extra idle lets any late or duplicate ones appear, so
        // the equality below would catch them.
        waitFor(() -> map.getMarkers().size() >= 6);
        idle(1000);
        // Both sides are sorted LatLng strings, so order is ignored but each marker still counts
        // once, and a missing or doubled marker fails the check.
        assertEquals(places(rows(list)), markedPlaces(map));

        // another Google map type chosen on the layers screen: the new map gets one set of markers
        click(R.id.activity_organisation_layer_types);
        Intent layers = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result is delivered between pause and resume, as it is when it comes back from
        // another activity, so the map is rebuilt on resume.
        controller.pause();
        shadowOf(activity).receiveResult(layers, Activity.RESULT_OK, new Intent().putExtra("MAP_SDK_TYPE", 3).putExtra("MAP_TYPE", 1));
        controller.resume();
        // Fetched again because the old map object would still show the markers drawn before the
        // change.
        GoogleMap satellite = map(fragment("OrganisationsFragment"), R.id.activity_organisationmapContainer);
        waitFor(() -> satellite.getMarkers().size() >= 6);
        idle(1000);
        assertEquals(places(rows(list)), markedPlaces(satellite));

        // call from a row
        list.getAdapter().getView(0, null, list).findViewById(R.id.cell_organisation_in_category_list_phone_icon).performClick();
        idle(300);
        // ACTION_CALL, rather than a dial screen, is expected; this is possible because startHome
        // granted CALL_PHONE.
        clickDialogItem(0);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:+995 32 2 10 01 32"), call.getData());

        // the user drags the map to Batumi: the list is loaded again around it
        satellite.performDrag(new LatLng(41.645, 41.635));
        waitFor(() -> ((Organisation) list.getAdapter().getItem(0)).getAddress().contains("Batumi"));
        // The text after the first ", " in the second row's address is its city, here Kutaisi.
        assertEquals("Kutaisi", column(list, R.id.cell_organisation_in_category_list_working_hours).get(1).split(", ")[1]);

        // my location brings the user back into view
        View myLocation = activity.findViewById(R.id.activity_organisation_mylocation);
        // A raw DOWN and UP at the same spot, 50 ms apart, make a short tap through the view's
        // touch handling rather than performClick.
        myLocation.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        myLocation.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(600);
        // The camera must land exactly on the fixed fix from the base.
        assertEquals(new LatLng(LAT, LNG), satellite.getCameraPosition().target);

        // nearest first sorts by the distance from the user, who is in Tbilisi
        click(R.id.ivFilter);
        click(R.id.cbNearest);
        // Distances are taken in display order; the list equals its sorted copy only if it never
        // decreases, for example 120, 450, 900 passes but 450, 120 fails.
        List<Float> distances = new ArrayList<>();
        for (Organisation organisation : rows(list)) {
            distances.add(distance(organisation, LAT, LNG));
        }
        List<Float> sorted = new ArrayList<>(distances);
        Collections.sort(sorted);
        assertEquals(sorted, distances);
        // The nearest row is the same one that was first before sorting.
        assertEquals("80 Aghmashenebeli Avenue, Tbilisi", column(list, R.id.cell_organisation_in_category_list_working_hours).get(0));
    }

    @Test
    public void openNowFilterRedrawsTheOpenStreetMapMarkers() {
        startHome(null);
        idle(1000);
        // OpenStreetMap chosen on the layers screen
        Settings.setMapSDK(HomeActivity.MAP_SDK_OSM);
        Settings.setMapType(0);
        ListView list = openCategory(PHARMACIES);
        OrganisationsFragment screen = fragment("OrganisationsFragment");
        // The osmdroid MapView is the container's first child, whereas the Google map is reached
        // through a child fragment by map().
        MapView map = (MapView) ((ViewGroup) screen.getView().findViewById(R.id.activity_organisationmapContainer)).getChildAt(0);
        List<Organisation> all = rows(list);
        RadiusMarkerClusterer markers = clusterer(map);
        assertEquals(6, markers.getItems().size());
        // each drawn with its category's icon as downloaded (48 x 64), 100 px high in its own shape
        assertEquals(100, ((BitmapDrawable) markers.getItems().get(0).getIcon()).getBitmap().getHeight());
        assertEquals(75, ((BitmapDrawable) markers.getItems().get(0).getIcon()).getBitmap().getWidth());

        click(R.id.ivFilter);
        click(R.id.cbOpened);
        // The expected rows are the unfiltered ones that are open, in their original order, so the
        // filter must keep the order as well as the count.
        List<Organisation> open = new ArrayList<>();
        for (Organisation organisation : all) {
            if (organisation.is_opened()) {
                open.add(organisation);
            }
        }
        // the three pharmacies open day and night at least
        assertTrue(open.size() >= 3);
        assertEquals(open, rows(list));
        // The clusterer is looked up again because the markers are redrawn after filtering; there
        // must be one per remaining row.
        assertEquals(open.size(), clusterer(map).getItems().size());

        // Google chosen on the layers screen: a long press centres the Google map on its point
        click(R.id.activity_organisation_layer_types);
        Intent layers = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.pause();
        shadowOf(activity).receiveResult(layers, Activity.RESULT_OK, new Intent().putExtra("MAP_SDK_TYPE", 3).putExtra("MAP_TYPE", 0));
        controller.resume();
        GoogleMap google = map(screen, R.id.activity_organisationmapContainer);
        // The long press must move the camera exactly onto the pressed point within the short
        // idle.
        google.performLongClick(new LatLng(41.7101, 44.7890));
        idle(300);
        assertEquals(new LatLng(41.7101, 44.7890), google.getCameraPosition().target);
    }

    @Test
    public void branchesAndWhatIsHereAreListed() {
        // Starting with an organisation id opens its details first; the branches link there opens
        // a new organisations screen.
        startHome(new Intent().putExtra("organisation_id", "171"));
        waitFor(() -> "TBC Bank".equals(text(R.id.activity_detailed_organisation_name)));
        click(R.id.activity_detailed_organisation_branches_container);
        // currentActiveFragment is HomeActivity's static record of the top screen; resetStatics
        // clears it between tests.
        OrganisationsFragment branches = (OrganisationsFragment) HomeActivity.currentActiveFragment;
        ListView list = branches.getView().findViewById(R.id.activity_organisations_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("20 Rustaveli Avenue, Kutaisi", "55 Chavchavadze Street, Batumi"),
                column(list, R.id.cell_organisation_in_category_list_working_hours));
        // the no-connection dialog's retry asks for the branches again
        branches.RefreshConnection();
        idle(1000);
        assertEquals(2, list.getAdapter().getCount());

        // a long press on the map: the point's address, then what is within 500 m of it
        GoogleMap map = map(branches, R.id.activity_organisationmapContainer);
        map.performLongClick(new LatLng(41.6962, 44.7992));
        // The popup's address view is empty until the address for the pressed point arrives.
        waitFor(() -> !text(R.id.popup_add_organisation_address).isEmpty());
        assertEquals("8 Rustaveli Avenue, Tbilisi, Georgia", text(R.id.popup_add_organisation_address));
        click(R.id.popup_add_organisation_what_is_here_container);
        OrganisationsFragment near = (OrganisationsFragment) HomeActivity.currentActiveFragment;
        ListView nearList = near.getView().findViewById(R.id.activity_organisations_list);
        waitFor(() -> nearList.getAdapter().getCount() > 0);
        assertTrue(column(nearList, R.id.cell_organisation_in_category_list_name).contains("Georgian National Museum"));
        // Every row must lie within 500 m of the pressed point, measured by the same
        // distanceBetween helper.
        for (Organisation organisation : rows(nearList)) {
            assertTrue(organisation.getTitle(), distance(organisation, 41.6962, 44.7992) <= 500);
        }

        // nothing near a point in the mountains: a dialog offers to go back
        map(near, R.id.activity_organisationmapContainer).performLongClick(new LatLng(42.5, 44.0));
        idle(1000);
        // Looked up inside near's view rather than through click, so the popup clicked belongs to
        // near and not to another stacked screen with the same id.
        near.getView().findViewById(R.id.popup_add_organisation_what_is_here_container).performClick();
        idle(300);
        // The screen pushed for the mountain point, which has no rows and so raises the dialog.
        OrganisationsFragment empty = (OrganisationsFragment) HomeActivity.currentActiveFragment;
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_information), shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        // The positive button removes only the empty screen, leaving the previous "what is here"
        // screen in place.
        assertFalse(empty.isAdded());
        assertTrue(near.isAdded());

        // its rows still open their own organisations
        String address = column(nearList, R.id.cell_organisation_in_category_list_working_hours).get(0);
        // The first row's address is kept so that the details it opens can be matched.
        clickRow(nearList, 0);
        waitFor(() -> address.equals(text(R.id.activity_detailed_organisation_address)));
    }

    @Test
    public void backFromWhatIsHereShowsTheListThenTheTabs() {
        startHome(null);
        openCategory(HOTELS);
        OrganisationsFragment hotels = (OrganisationsFragment) HomeActivity.currentActiveFragment;
        map(hotels, R.id.activity_organisationmapContainer).performLongClick(new LatLng(41.7101, 44.7890));
        waitFor(() -> !text(R.id.popup_add_organisation_address).isEmpty());
        click(R.id.popup_add_organisation_what_is_here_container);
        OrganisationsFragment near = (OrganisationsFragment) HomeActivity.currentActiveFragment;
        // "What is here" pushes a separate OrganisationsFragment over the category screen.
        assertNotSame(hotels, near);

        // OpenStreetMap chosen on its layers screen: what is near another point is marked on it
        near.getView().findViewById(R.id.activity_organisation_layer_types).performClick();
        Intent layers = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.pause();
        shadowOf(activity).receiveResult(layers, Activity.RESULT_OK, new Intent().putExtra("MAP_SDK_TYPE", 4).putExtra("MAP_TYPE", 0));
        controller.resume();
        ListView nearList = near.getView().findViewById(R.id.activity_organisations_list);
        // Called directly with a new point; both name lists are sorted because the clusterer's
        // order need not match the list's.
        near.whatIsNear(41.6962, 44.7992);
        waitFor(() -> column(nearList, R.id.cell_organisation_in_category_list_name).contains("Georgian National Museum"));
        List<String> titles = new ArrayList<>();
        for (org.osmdroid.views.overlay.Marker marker : clusterer((MapView) ((ViewGroup) near.getView().findViewById(R.id.activity_organisationmapContainer)).getChildAt(0)).getItems()) {
            titles.add(marker.getTitle());
        }
        List<String> names = column(nearList, R.id.cell_organisation_in_category_list_name);
        Collections.sort(titles);
        Collections.sort(names);
        assertEquals(names, titles);

        activity.onBackPressed();
        idle(300);
        // The first Back returns to the category screen.
        assertSame(hotels, HomeActivity.currentActiveFragment);
        // the screen left no longer hears the device's fixes
        assertFalse(shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().contains(near));
        // its point popup is still open: Back closes it, then leaves for the tabs
        activity.onBackPressed();
        idle(500);
        assertSame(hotels, HomeActivity.currentActiveFragment);
        activity.onBackPressed();
        idle(300);
        // Only after the popup has closed does Back leave the category screen for the tabs.
        assertTrue(HomeActivity.currentActiveFragment instanceof MainTabsFragment);
    }

    @Test
    public void answersThatComeAfterTheAppWasLeftAreDropped() {
        // a point saved just before
        startHome(null);
        openCategory(HOTELS);
        map(fragment("OrganisationsFragment"), R.id.activity_organisationmapContainer).performLongClick(new LatLng(41.7101, 44.7890));
        waitFor(() -> !text(R.id.popup_add_organisation_address).isEmpty());
        click(R.id.popup_add_organisation_save_point);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Exactly one queued task runs, so the save has begun but its answer is still pending when
        // the activity is destroyed.
        shadowOf(Looper.getMainLooper()).runOneTask();
        controller.pause().stop().destroy();
        // Idling after destroy lets the pending answers arrive at the destroyed screen.
        idle(1000);

        // an empty what-is-here list on OpenStreetMap
        startHome(null);
        Settings.setMapSDK(HomeActivity.MAP_SDK_OSM);
        // Opens a "what is here" screen for the mountain point, which has nothing near it; the
        // transactions are run at once so that the screen exists before destroy.
        activity.openOrganizationsFragment(42.5, 44.0, -1, false, null, true);
        activity.getSupportFragmentManager().executePendingTransactions();
        controller.pause().stop().destroy();
        idle(1000);
    }

    /**
     * The adapter's items in display order, for comparisons with markers and filters.
     */
    private static List<Organisation> rows(ListView list) {
        List<Organisation> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((Organisation) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static List<String> places(List<Organisation> organisations) {
        List<String> places = new ArrayList<>();
        for (Organisation organisation : organisations) {
            // Positions are formatted with LatLng.toString so they match markedPlaces; sorting
            // makes the comparison ignore order while keeping duplicates.
            places.add(new LatLng(organisation.getCoordinates().getLatitude(), organisation.getCoordinates().getLongitude()).toString());
        }
        Collections.sort(places);
        return places;
    }

    private static List<String> markedPlaces(GoogleMap map) {
        List<String> places = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            places.add(marker.getPosition().toString());
        }
        Collections.sort(places);
        return places;
    }

    /**
     * Returns the first clusterer overlay, or null when the map has none, in which case the
     * caller's getItems throws.
     */
    private static RadiusMarkerClusterer clusterer(MapView map) {
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof RadiusMarkerClusterer) {
                return (RadiusMarkerClusterer) overlay;
            }
        }
        return null;
    }

    /**
     * The distance in metres between the point and the organisation, from the first slot that
     * Location.distanceBetween fills.
     */
    private static float distance(Organisation organisation, double lat, double lng) {
        float[] result = new float[1];
        Location.distanceBetween(lat, lng, organisation.getCoordinates().getLatitude(), organisation.getCoordinates().getLongitude(), result);
        return result[0];
    }
}
