/*
 * Tests the search screen: Latin typing converted into Georgian, results counted and shown
 * together on a map, the search history and the favourites. History and favourites are seeded by
 * calling the API directly with the test's udid before HomeActivity starts, then read through the
 * pages of the screen's ViewPager. Each test also follows what a row opens and checks that the
 * search screen stops receiving location updates once it has been left.
 */
package mymap.ge.mymap.orgs;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.fragment.MainTabsFragment;
import mymap.ge.mymap.fragment.OrganisationDetailsFragment;
import mymap.ge.mymap.fragment.OrganisationsFragment;
import mymap.ge.mymap.fragment.SearchFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 25 to 27: search, its history and the favourites, all on the search screen.
 */
public class SearchTest extends OrgsTestBase {

    @Test
    public void latinTypingSearchesInGeorgianAndShowsAllOnTheMap() {
        startHome(null);
        // the device's fix comes only after the search screen has opened
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // The fix is removed before the search screen opens and restored after, so the screen
        // starts without a location and must pick one up later.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        click(R.id.icSearch);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        EditText field = activity.findViewById(R.id.activity_home_search_field);
        // Typed one letter at a time so that the conversion runs on every keystroke, as it does
        // while typing.
        for (char letter : "bank".toCharArray()) {
            field.append(String.valueOf(letter));
        }
        assertEquals("ბანკ", field.getText().toString());
        ListView results = activity.findViewById(R.id.fragment_search_listview);
        // The adapter is set only when the results arrive.
        waitFor(() -> results.getAdapter() != null);
        // the local category first, then the server's organisations, which are counted
        assertEquals("Banks", column(results, R.id.textView).get(0));
        // Row 0 is the local category; subList(1, 7) takes exactly the six organisation rows after
        // it.
        assertEquals(Collections.nCopies(6, "Banks"), column(results, R.id.cell_organisation_in_category_list_category).subList(1, 7));
        assertEquals("6", text(R.id.fragment_search_number_of_organisations));

        click(R.id.rlSearchHeader);
        OrganisationsFragment all = (OrganisationsFragment) HomeActivity.currentActiveFragment;
        ListView list = all.getView().findViewById(R.id.activity_organisations_list);
        assertEquals(6, list.getAdapter().getCount());
        GoogleMap map = map(all, R.id.activity_organisationmapContainer);
        waitFor(() -> map.getMarkers().size() >= 6);
        idle(1000);
        assertEquals(6, map.getMarkers().size());

        // with the toggle on English letters the text stays as typed
        activity.onBackPressed();
        idle(500);
        click(R.id.activity_home_clear_text);
        // The letter toggle works only once the field is cleared and the screen is back to search.
        click(R.id.imageView4);
        field.append("bank");
        assertEquals("bank", field.getText().toString());
    }

    @Test
    public void historyRepeatsASearchOrOpensAnOrganisation() throws Exception {
        // Both calls are made before startHome, so the history already holds two entries, the
        // later one listed first, when search opens.
        api().search("bank", udid, null, null).execute();
        api().getOrganizationInfo("131", udid).execute();
        startHome(null);
        click(R.id.icSearch);
        ListView history = page(1);
        waitFor(() -> history.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Aversi", "bank"), column(history, android.R.id.text1));

        // a searched text is searched again as it was typed
        clickRow(history, 1);
        EditText field = activity.findViewById(R.id.activity_home_search_field);
        assertEquals("bank", field.getText().toString());
        waitFor(() -> "6".equals(text(R.id.fragment_search_number_of_organisations)));

        clickRow(history, 0);
        assertTrue(HomeActivity.currentActiveFragment instanceof OrganisationDetailsFragment);
        waitFor(() -> "20 Chavchavadze Avenue, Tbilisi".equals(text(R.id.activity_detailed_organisation_address)));
    }

    @Test
    public void favouritesAreListedOpenedAndRemoved() throws Exception {
        api().addRemoveOrganisationToFavourites("121", udid, "add", "").execute();
        // The points are seeded alongside one organisation, so the list mixes both kinds of entry.
        api().addPointToFavourites(udid, "add", "Home", 41.7151, 44.8271).execute();
        api().addPointToFavourites(udid, "add", "Gym", 41.7101, 44.789).execute();
        startHome(null);
        click(R.id.icSearch);
        click(R.id.fragment_search_favourites_container);
        ListView favourites = page(0);
        waitFor(() -> favourites.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Gym", "Home", "McDonald's"), column(favourites, android.R.id.text1));
        // For a saved point the second line shows its coordinates as "lat, lng".
        assertEquals("41.7151, 44.8271", column(favourites, android.R.id.text2).get(1));

        clickRow(favourites, 2);
        assertTrue(HomeActivity.currentActiveFragment instanceof OrganisationDetailsFragment);
        waitFor(() -> "2 Rustaveli Avenue, Tbilisi".equals(text(R.id.activity_detailed_organisation_address)));
        activity.onBackPressed();
        idle(500);

        // a long press asks, then removes the organisation, and a saved point as well
        for (int position : new int[]{2, 0}) {
            int count = favourites.getAdapter().getCount();
            // The listener is called directly, with no row view, as a long press would call it.
            favourites.getOnItemLongClickListener().onItemLongClick(favourites, null, position, position);
            idle(300);
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The count is captured in each round, and the wait ends only when exactly one entry
            // has gone.
            waitFor(() -> favourites.getAdapter().getCount() == count - 1);
        }
        assertEquals(Collections.singletonList("Home"), column(favourites, android.R.id.text1));
        JSONArray stored = serverState().getJSONArray("favourites");
        assertEquals(1, stored.length());
        assertEquals("Home", stored.getJSONObject(0).getString("title"));

        // a saved point is shown on the map tab
        clickRow(favourites, 0);
        idle(1000);
        MainTabsFragment tabs = (MainTabsFragment) HomeActivity.currentActiveFragment;
        // A saved point switches to tab 0 and must be marked at its exact coordinates there.
        assertEquals(0, tabs.getCurrentTab());
        GoogleMap map = map(tabs.getFragment(0), R.id.mapContainer);
        boolean marked = false;
        for (Marker marker : map.getMarkers()) {
            marked |= marker.getPosition().equals(new LatLng(41.7151, 44.8271));
        }
        assertTrue(marked);
        // the search screen left, it no longer gets location updates
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Any listener that is a SearchFragment fails the check, whatever its instance.
        assertFalse(shadowOf(manager).getLocationUpdateListeners().stream().anyMatch(SearchFragment.class::isInstance));
    }

    /** The list of the search screen's page: 0 favourites, 1 history. */
    private ListView page(int position) {
        ViewPager pager = activity.findViewById(R.id.fragment_search_viewpager);
        return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, position))
                .getView().findViewById(R.id.fragment_favourites_list);
    }
}
