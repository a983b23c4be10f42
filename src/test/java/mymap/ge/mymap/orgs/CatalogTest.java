/*
 * Checks the catalog tab. The test stores the server's current catalog, giving top-level
 * categories a reverse order and marking the children of category 1 to show on the catalog. It
 * sets the version settings so the stored data counts as current, then opens the tab. It checks
 * the two pages and the names on each grid, that a category with children lists them before its
 * organisations sorted by distance, that a leaf opens the organisations screen, and how Back
 * closes first the point popup and then the screen. metres and page turn label text and pager
 * positions into values the assertions can compare.
 */
package mymap.ge.mymap.orgs;

import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import mymap.ge.mymap.DataProviders.DataBaseHelper;
import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.api.ServerApi;
import mymap.ge.mymap.api.ServiceGenerator;
import mymap.ge.mymap.fragment.catalog.CatalogFragment;
import mymap.ge.mymap.fragment.catalog.CatalogsList;
import mymap.ge.mymap.models.CatalogItem;
import mymap.ge.mymap.util.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20: the catalog tab pages the stored categories; a category with children opens its list,
 * a leaf its organisations.
 */
public class CatalogTest extends OrgsTestBase {

    @Test
    public void storedCategoriesArePagedInOrderAndOpenTheirListsOrOrganisations() {
        // the catalog of the current version is stored already: top-level categories in reverse
        // order, then the three food categories also shown on the catalog
        ServerApi server = ServiceGenerator.getServerApi("http://mapservice.example");
        // The version is asked for with this device's udid, and the catalog file is named after
        // it.
        String version = server.getCatalogActualVersion(udid).blockingGet().getData().getLast_version();
        CatalogItem[] items = server.getCatalog(version + ".json").blockingGet();
        for (CatalogItem item : items) {
            if (item.getParentId() == null) {
                // 10 minus the id gives id 1 an order of 9 and id 9 an order of 1, so the grid
                // lists id 9 first and Food, id 1, last.
                item.setOrder(10 - item.getId());
            } else if (item.getParentId() == 1) {
                item.setShowOnCatalog(true);
                // Children of 1 keep their id as their order and appear on the second page.
                item.setOrder(item.getId());
            }
        }
        MyApplication.getInstance().getData().toBlocking().insert(Arrays.asList(items));
        Settings.setActualVersion(version);
        // Both versions match the current ones, so at start the app uses the stored catalog.
        Settings.setDBVersion(DataBaseHelper.getInstance().getVersion());

        startHome(null);
        click(R.id.activity_home_catalog_container);
        ViewPager pager = activity.findViewById(R.id.pager);
        // One page holds the top-level grid, the other the categories marked to show on the
        // catalog.
        assertEquals(2, pager.getAdapter().getCount());
        // the pages belong to the catalog, so a leaf's organisations open inside it
        assertTrue(((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getParentFragment() instanceof CatalogFragment);
        assertEquals(Arrays.asList("Public services", "Transport", "Culture", "Hotels", "Shopping", "Banks", "Auto", "Health", "Food"),
                column(page(pager, 0), R.id.cell_catalog_item_name));
        pager.setCurrentItem(1);
        assertEquals(Arrays.asList("Restaurants", "Cafes", "Fast food"), column(page(pager, 1), R.id.cell_catalog_item_name));
        pager.setCurrentItem(0);

        // Food has children: they come first, then the organisations of Food, nearest first
        GridView grid = page(pager, 0);
        // Position 8 is the ninth and last cell, Food.
        grid.performItemClick(grid.getChildAt(8), 8, 8);
        idle(300);
        ListView list = activity.findViewById(R.id.fragment_catalog_list_listview);
        // More than three rows means organisations have arrived after the three children.
        waitFor(() -> list.getAdapter().getCount() > 3);
        List<String> names = column(list, R.id.textView);
        assertEquals(Arrays.asList("Restaurants", "Cafes", "Fast food"), names.subList(0, 3));
        List<String> distances = column(list, R.id.cell_organisation_in_category_list_distance);
        // The loop starts at 4 so only organisation rows, from row 3 on, are compared; metres
        // turns units into one scale, so "1.1 km" counts as 1100 against "83 m".
        for (int i = 4; i < distances.size(); i++) {
            assertTrue(distances.toString(), metres(distances.get(i)) >= metres(distances.get(i - 1)));
        }
        // The nearest organisation comes right after the three children, at row 3.
        assertEquals("McDonald's", column(list, R.id.cell_organisation_in_category_list_name).get(3));
        // an organisation row picked as an item (keyboard) is left to its own tap
        clickRow(list, 3);

        // Banks has none: its organisations open on the map and list screen
        activity.onBackPressed();
        idle(500);
        // the list closed, it no longer gets location updates
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Matches by type, so a listener of any other class does not count.
        assertFalse(shadowOf(manager).getLocationUpdateListeners().stream().anyMatch(CatalogsList.class::isInstance));
        // Position 5 is Banks.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        idle(300);
        ListView organisations = activity.findViewById(R.id.activity_organisations_list);
        waitFor(() -> organisations.getAdapter().getCount() > 0);
        // Every row's category label reads Banks.
        assertEquals(Arrays.asList("Banks", "Banks", "Banks", "Banks", "Banks", "Banks"),
                column(organisations, R.id.cell_organisation_in_category_list_category));

        // Back closes its point popup first and keeps the screen; the next Back shows the grid
        Fragment banks = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getParentFragment()
                .getChildFragmentManager().findFragmentById(R.id.rlMain);
        map(banks, R.id.activity_organisationmapContainer).performLongClick(new LatLng(41.7101, 44.7890));
        // The popup opens asynchronously after the long press.
        waitFor(() -> banks.getView().findViewById(R.id.popup_add_organisation_address) != null);
        activity.onBackPressed();
        idle(500);
        assertTrue(banks.isAdded());
        assertNull(banks.getView().findViewById(R.id.popup_add_organisation_address));
        activity.onBackPressed();
        idle(300);
        assertFalse(banks.isAdded());
    }

    /** "83 m" or "1.1 km" in metres. */
    static float metres(String distance) {
        // Splits on a single space; a string with no unit has no parts[1] and throws, and "83 m"
        // gives 83 while "1.1 km" gives 1.1 × 1000 = 1100.
        String[] parts = distance.split(" ");
        return Float.parseFloat(parts[0]) * (parts[1].equals("km") ? 1000 : 1);
    }

    /** The grid of a catalog page, once it is laid out. */
    private static GridView page(ViewPager pager, int position) {
        // instantiateItem returns the pager's fragment for that position, which is then awaited
        // until its grid is laid out with children.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        waitFor(() -> page.getView() != null && ((GridView) page.getView().findViewById(R.id.fragment_page_catalog_gridview)).getChildCount() > 0);
        return page.getView().findViewById(R.id.fragment_page_catalog_gridview);
    }
}
