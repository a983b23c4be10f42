/*
 * Hosts three tab contents in one layout and switches between them by visibility: a map fragment
 * and a catalog fragment, added once as children under the tags tab0 and tab1, and a WebView for
 * fines. The current tab index is the state they share. showTab records it even before the views
 * exist, and onCreateView applies it, so a tab chosen early or restored from saved state takes
 * effect once the layout is built. The open methods send callers to a tab and pass data to the
 * map, and goBack lets the host activity hand Back to the tab on screen before leaving.
 */
package mymap.ge.mymap.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import mymap.ge.mymap.R;
import mymap.ge.mymap.fragment.catalog.CatalogFragment;
import mymap.ge.mymap.models.FavouriteOrg;
import mymap.ge.mymap.util.Settings;

/**
 * The three bottom tabs of HomeActivity: 0 the map, 1 the catalog, 2 this device's fines. The map
 * and the catalog are created at once and kept; a tab switch only shows one container.
 */
public class MainTabsFragment extends BaseFragment {

    private static final String FINES_URL = "http://mapservice.example/fines?udid=";

    /**
     * Holds only the map at index 0 and the catalog at index 1; tab 2 has no fragment, which
     * getFragment and the result loop rely on.
     */
    private final Fragment[] fragments = new Fragment[2];
    /**
     * Indexed by tab number, so its order must match the numbers passed to showTab; null until
     * onCreateView runs.
     */
    private View[] containers;
    private WebView finesView;
    /**
     * Survives recreation through the "tab" key written in onSaveInstanceState and read back in
     * onCreate.
     */
    private int currentTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The catalog fills itself on the "load_catalog" broadcast that HomeActivity sends at
            // start, so it must exist before that.
            fragments[0] = MapsFragment.newInstance(new Bundle());
            fragments[1] = new CatalogFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_main_tabs_map, fragments[0], "tab0")
                    .add(R.id.fragment_main_tabs_catalog, fragments[1], "tab1")
                    .commit();
        } else {
            // After recreation the child fragment manager has already restored both children, so
            // they are found by tag; adding them again would put duplicates in the containers.
            fragments[0] = getChildFragmentManager().findFragmentByTag("tab0");
            fragments[1] = getChildFragmentManager().findFragmentByTag("tab1");
            currentTab = savedInstanceState.getInt("tab");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_tabs, container, false);
        finesView = (WebView) rootView.findViewById(R.id.fragment_main_tabs_fines);
        containers = new View[]{rootView.findViewById(R.id.fragment_main_tabs_map),
                rootView.findViewById(R.id.fragment_main_tabs_catalog), finesView};
        // Applies a tab set before the view existed, such as one restored from state or chosen by
        // an open method called early.
        showTab(currentTab);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", currentTab);
    }

    /**
     * Results of screens started by a tab's fragments come back through the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both children whatever its request code.
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The fines tab is a web page, not a fragment, so tab 2 gives null.
     */
    public Fragment getFragment(int tab) {
        return tab < fragments.length ? fragments[tab] : null;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void showTab(int tab) {
        currentTab = tab;
        // Before onCreateView only the index is stored, and onCreateView applies it later.
        if (containers != null) {
            for (int i = 0; i < containers.length; i++) {
                // Exactly one container stays visible; hidden tabs keep their fragments alive, so
                // the map and catalog keep their state across switches.
                containers[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void openCatalog() {
        showTab(1);
    }

    /**
     * The page is loaded again on every opening, from a push or a tap, so it shows the fines the
     * last check posted.
     */
    public void openFines(boolean openFromPush) {
        // The device id from Settings is appended to the page address on every call.
        finesView.loadUrl(FINES_URL + Settings.getUdId());
        showTab(2);
    }

    public void openMapAndShowFavourite(FavouriteOrg favouriteOrg) {
        showTab(0);
        MapsFragment mapsFragment = (MapsFragment) fragments[0];
        // MapsFragment brings a favourite point into view only while it sets its map up from its
        // arguments, so a map already shown is made anew.
        if (mapsFragment.getView() != null) {
            // The new fragment reuses the tag tab0 so lookup by tag still finds it after
            // recreation; commitAllowingStateLoss lets the swap go through even after state was
            // saved.
            fragments[0] = mapsFragment = MapsFragment.newInstance(new Bundle());
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_main_tabs_map, mapsFragment, "tab0")
                    .commitAllowingStateLoss();
        }
        // Either way the fragment here has no view yet, since the commit above runs later, so the
        // point is in its arguments before its setup reads them.
        mapsFragment.getArguments().putParcelable("favoritePoint", favouriteOrg);
    }

    public void openMapAndShowAddOrganization() {
        showTab(0);
        MapsFragment mapsFragment = (MapsFragment) fragments[0];
        // MapsFragment reads this flag only when its map first loads; a map already shown is
        // asked directly.
        if (mapsFragment.getView() != null) {
            mapsFragment.showAddOrganizationViewOnUserPosition();
        } else {
            mapsFragment.getArguments().putBoolean("show_add_organization_view", true);
        }
    }

    /**
     * Returns true when Back was used inside the tabs: a catalog page closed, the map popup closed,
     * the previous fines page shown, or another tab left for the map. An organisations screen over
     * the catalog closes its own popup or form first, as on the activity's stack.
     */
    public boolean goBack() {
        if (currentTab == 0) {
            // On the map tab the map alone decides; when it returns false, the host handles Back
            // itself.
            return ((MapsFragment) fragments[0]).onBackPressed();
        }
        // Only on the catalog tab is the fragment in the catalog's rlMain container looked up;
        // otherwise null skips the next check.
        Fragment onCatalog = currentTab == 1 ? fragments[1].getChildFragmentManager().findFragmentById(R.id.rlMain) : null;
        if (onCatalog instanceof OrganisationsFragment && ((OrganisationsFragment) onCatalog).onBackPressed()) {
            return true;
        }
        // Pops one catalog page; at the catalog's root this returns false and falls through to the
        // map.
        if (currentTab == 1 && fragments[1].getChildFragmentManager().popBackStackImmediate()) {
            return true;
        }
        if (currentTab == 2 && finesView.canGoBack()) {
            finesView.goBack();
            return true;
        }
        // Any case left on tab 1 or 2 moves to the map, so from a non-map tab Back is always
        // consumed.
        showTab(0);
        return true;
    }
}
