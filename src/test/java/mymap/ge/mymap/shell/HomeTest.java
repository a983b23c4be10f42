/*
 * Exercises HomeActivity end to end through Robolectric against server state that each test seeds
 * first through Shell.API. The tests check how the unread-feedback and fines badges are filled and
 * refreshed, how the three tabs switch, how the drop-down menu rows start screens or swap
 * fragments, how Back unwinds overlays before a two-press exit, and how the catalog is synced,
 * cached and re-synced at start. Fragment swaps and server replies finish asynchronously, so the
 * tests call Shell.idle or poll with Shell.waitFor before asserting.
 * HomeActivity.currentActiveFragment is static, and Shell.reset runs after every test so state
 * does not carry over between tests.
 */
package mymap.ge.mymap.shell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.databinding.DataBindingUtil;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import mymap.ge.mymap.AppConfig;
import mymap.ge.mymap.DataProviders.MyMapsDataProvider;
import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.FeedbackActivity;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.activities.RoutesActivity;
import mymap.ge.mymap.activities.WebViewActivity;
import mymap.ge.mymap.databinding.ActivityHomeBinding;
import mymap.ge.mymap.fragment.MainTabsFragment;
import mymap.ge.mymap.fragment.MapsFragment;
import mymap.ge.mymap.fragment.SettingsFragment;
import mymap.ge.mymap.models.CatalogItem;
import mymap.ge.mymap.util.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HomeActivity: its tabs, badges and menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so server, settings and static fragment state from
        // one test cannot leak into the next.
        Shell.reset();
    }

    private static ActivityHomeBinding binding(HomeActivity home) {
        // The root of a data-binding layout is the first child of the content frame, and
        // getBinding returns the binding already attached to that view instead of inflating a new
        // one.
        return DataBindingUtil.getBinding(((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0));
    }

    private static MainTabsFragment tabs() {
        // A static field, so it reflects the last HomeActivity built in this process, which is why
        // tearDown has to reset state.
        return (MainTabsFragment) HomeActivity.currentActiveFragment;
    }

    @Test
    public void tabsShowTheirPagesAndBadgesComeFromTheServer() throws Exception {
        // Each test takes its own udid, so server-side messages and fines from other tests never
        // change its counts.
        String udid = Shell.udid("home-tabs");
        Shell.registered(udid);
        // An operator answer to a message, and an unpaid fine from a fines check.
        Shell.API.sendFeedback(udid, "Nino", "nino@example.ge", "Where can I pay a fine?").blockingGet();
        InputStream in = new URL("http://server.example/fines/check?plate=AA-123-BB").openStream();
        // With the "\A" (start of input) delimiter, Scanner returns the whole stream as a single
        // token, which here is the fines check body.
        String fines = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // The posted car responses are a JSON object keyed by source, each holding an http_status
        // and the raw response body; here one source carries the fines reply.
        JSONObject result = new JSONObject().put("police_7", new JSONObject().put("http_status", "200").put("response", fines));
        Shell.API.sendCarResponses(udid, result.toString()).blockingGet();

        HomeActivity home = Shell.home(new Intent());
        // The spinner's row holds a tvBadge too: the menu's badge is the binding's.
        ActivityHomeBinding binding = binding(home);
        TextView feedbackBadge = binding.tvBadge;
        TextView finesBadge = binding.tvBadgeFines;
        // The badges are filled only after the counts come back from the server, so the test polls
        // instead of asserting right after setup.
        Shell.waitFor(() -> feedbackBadge.getVisibility() == View.VISIBLE);
        assertEquals("1", feedbackBadge.getText().toString());
        assertEquals(View.VISIBLE, finesBadge.getVisibility());
        assertEquals("1", finesBadge.getText().toString());
        // Index 0 of the "Tracker" logs is the first event logged, which has to carry the
        // HomeActivity screen name.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("&cd=HomeActivity"));

        // A push about a new operator answer reloads the counts.
        Shell.API.sendFeedback(udid, "Nino", "nino@example.ge", "And where is the nearest bank?").blockingGet();
        // The broadcast is the only trigger here; the badge reaching "2" shows that the counts
        // were fetched again and not just incremented locally.
        home.sendBroadcast(new Intent("new_feedback_message"));
        Shell.waitFor(() -> "2".equals(feedbackBadge.getText().toString()));

        home.findViewById(R.id.activity_home_catalog_container).performClick();
        // Tabs are indexed map 0, catalog 1, fines 2, and each tab container click selects its
        // index and shows that tab's indicator and page.
        assertEquals(1, tabs().getCurrentTab());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cell_home_menu_item_indicator_catalog).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_main_tabs_catalog).getVisibility());

        home.findViewById(R.id.activity_home_fines_container).performClick();
        assertEquals(2, tabs().getCurrentTab());
        WebView finesPage = home.findViewById(R.id.fragment_main_tabs_fines);
        assertEquals(View.VISIBLE, finesPage.getVisibility());
        // The fines page url carries the device's udid, and opening the fines tab hides the fines
        // badge.
        assertEquals("http://mapservice.example/fines?udid=" + udid, shadowOf(finesPage).getLastLoadedUrl());
        assertEquals(View.GONE, finesBadge.getVisibility());

        home.findViewById(R.id.activity_home_map_container).performClick();
        assertEquals(0, tabs().getCurrentTab());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_main_tabs_map).getVisibility());
        assertEquals(View.GONE, finesPage.getVisibility());
    }

    /**
     * Picks a row of the home menu as the user does: opens the drop-down and taps the row.
     */
    private static ListPopupWindow pick(HomeActivity home, int row) {
        // The spinner click has to come first, because getLatestListPopupWindow returns the most
        // recently shown popup; without it the row would be tapped on a stale popup.
        home.findViewById(R.id.activity_home_spinner).performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        popup.performItemClick(row);
        return popup;
    }

    @Test
    public void menuRowsOpenTheirScreens() throws Exception {
        String udid = Shell.udid("home-menu");
        Shell.registered(udid);
        Shell.API.sendFeedback(udid, "Nino", "nino@example.ge", "Is the map of Batumi complete?").blockingGet();
        HomeActivity home = Shell.home(new Intent());
        // Nothing opens at launch.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // Rows map as exercised below: 0 routes, 1 settings, 2 add organisation, 3 privacy page, 4
        // page link, 5 feedback.
        pick(home, 0);
        assertEquals(RoutesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        pick(home, 3);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppConfig.APP_PRIVACY_POLICY_URL, page.getStringExtra("url"));
        pick(home, 4);
        Intent facebook = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/"));
        // With the Facebook app installed, the page opens in it.
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        facebookApp.applicationInfo = new ApplicationInfo();
        facebookApp.applicationInfo.packageName = facebookApp.packageName;
        shadowOf(home.getPackageManager()).installPackage(facebookApp);
        pick(home, 4);
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("fb://page/"));

        // The drop-down shows the unread count on the feedback row; opening feedback clears it.
        home.findViewById(R.id.activity_home_spinner).performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        // The row as the drop-down's list builds it.
        ListView list = popup.getListView();
        // getView(5, null, list) builds row 5 fresh from the adapter, so the badge shows the
        // adapter's current unread count and not one left in a recycled view.
        TextView rowBadge = list.getAdapter().getView(5, null, list).findViewById(R.id.tvBadge);
        assertEquals("1", rowBadge.getText().toString());
        popup.performItemClick(5);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Opening feedback clears the menu badge held by the activity binding, not only the badge
        // in the drop-down row.
        assertEquals(View.GONE, binding(home).tvBadge.getVisibility());

        pick(home, 1);
        // Fragment transactions are committed asynchronously, so the looper is idled before the
        // fragment manager is queried.
        Shell.idle();
        assertTrue(HomeActivity.currentActiveFragment instanceof SettingsFragment);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("SettingsFragment").isVisible());

        // Add organisation, picked while the settings cover the map: the settings close and the
        // map shows the add-organisation view.
        pick(home, 2);
        Shell.idle();
        assertTrue(HomeActivity.currentActiveFragment instanceof MainTabsFragment);
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("SettingsFragment"));
        // getFragment(0) is the map page; the add-organisation popup becoming visible shows that
        // row 2 reached the map after the settings were removed.
        MapsFragment maps = (MapsFragment) tabs().getFragment(0);
        assertEquals(View.VISIBLE, maps.addOrganizationPopup.getVisibility());
    }

    @Test
    public void backClosesOverlaysThenTwoPressesExit() throws Exception {
        Shell.registered(Shell.udid("home-back"));
        HomeActivity home = Shell.home(new Intent());

        // Settings, then search over it: Back closes one at a time.
        pick(home, 1);
        // Search is opened on top of settings, so two Back presses are needed to unwind both
        // overlays.
        home.findViewById(R.id.icSearch).performClick();
        Shell.idle();
        home.onBackPressed();
        Shell.idle();
        assertTrue(HomeActivity.currentActiveFragment instanceof SettingsFragment);
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("SearchFragment"));
        home.onBackPressed();
        Shell.idle();
        assertTrue(HomeActivity.currentActiveFragment instanceof MainTabsFragment);
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("SettingsFragment"));

        // The point popup of a long press on the map, then the catalog tab, give way to the map.
        MapsFragment maps = (MapsFragment) tabs().getFragment(0);
        // Back on the catalog tab goes to tab 0 without finishing, before the popup case is tried.
        home.findViewById(R.id.activity_home_catalog_container).performClick();
        home.onBackPressed();
        assertEquals(0, tabs().getCurrentTab());
        maps.showAddOrganizationViewOnUserPosition();
        assertEquals(View.VISIBLE, maps.addOrganizationPopup.getVisibility());
        home.onBackPressed();
        assertEquals(View.GONE, maps.addOrganizationPopup.getVisibility());

        // On the tabs a first press only warns; a second one within 2 s closes the app.
        home.onBackPressed();
        assertEquals(home.getString(R.string.press_on_more_time_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // 2100 ms passes the 2 s window, so the next press starts a new window and only warns; the
        // press right after it falls inside that window and finishes.
        Thread.sleep(2100);
        home.onBackPressed();
        assertFalse("a press after 2 s warns again", home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Broadcast intents accumulate for the whole test, so the count only grows; a caller takes it
     * as a baseline and waits for it to rise.
     */
    private static int loadCatalogBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            count += "load_catalog".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void catalogIsSyncedAtStartAndANewerAppIsOffered() throws Exception {
        Shell.registered(Shell.udid("home-catalog"));
        // The value returned here is written back in the finally block, so the server's app
        // version is restored even if building Home throws.
        String appVersion = Shell.serverAppVersion(null);
        HomeActivity home;
        try {
            // With this server version Home shows the new-version dialog that is searched for
            // further down.
            Shell.serverAppVersion("9.9");
            home = Shell.home(new Intent());
        } finally {
            Shell.serverAppVersion(appVersion);
        }

        // The expected version and catalog are read straight from the same API, so the checks
        // below compare the app's stored copy with what the server serves.
        String version = Shell.API.getCatalogActualVersion("home-catalog").blockingGet().getData().getLast_version();
        CatalogItem[] catalog = Shell.API.getCatalog(version + ".json").blockingGet();
        assertEquals(version, Settings.getActualVesrion());
        assertEquals(catalog.length, MyApplication.getInstance().getData().toBlocking().count(CatalogItem.class).get().value().intValue());
        List<CatalogItem> shown = MyMapsDataProvider.getInstance().getCatalogItems();
        // Every shown item has to be marked for the catalog, and order must never decrease; index
        // 0 has no predecessor, so it skips the comparison.
        for (int i = 0; i < shown.size(); i++) {
            assertTrue(shown.get(i).isShowOnCatalog());
            assertTrue(i == 0 || shown.get(i - 1).getOrder() <= shown.get(i).getOrder());
        }
        // The marker icons are fetched in the background.
        final File marker = new File(home.getExternalFilesDir(null), "marker_" + catalog[0].getId() + ".png");
        Shell.waitFor(() -> marker.length() > 0);
        // The catalog page fills itself on load_catalog.
        final ViewPager pager = home.findViewById(R.id.pager);
        Shell.waitFor(() -> pager.getAdapter() != null);
        assertTrue(pager.getAdapter().getCount() > 0);

        AlertDialog prompt = null;
        // Other dialogs may also be showing, so the update prompt is picked out by its title.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && home.getString(R.string.new_version_title).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                prompt = (AlertDialog) dialog;
            }
        }
        assertNotNull("the update prompt", prompt);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shell.idle();
        // The positive button opens the store page for this package.
        assertEquals("market://details?id=mymap.ge.mymap", shadowOf(home).getNextStartedActivity().getDataString());

        // The next start keeps the stored catalog of the same version: no icon is fetched again.
        marker.delete();
        final int loads = loadCatalogBroadcasts();
        Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        // Waiting for a new load_catalog broadcast shows that the second start finished its sync;
        // the 500 ms pause then gives a background icon fetch time to happen if it were going to.
        Shell.waitFor(() -> loadCatalogBroadcasts() > loads);
        Thread.sleep(500);
        assertFalse(marker.exists());
        // An empty table is filled again although the version is the same.
        MyApplication.getInstance().getData().toBlocking().delete(CatalogItem.class).get().value();
        Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        Shell.waitFor(() -> marker.length() > 0);
        assertEquals(catalog.length, MyApplication.getInstance().getData().toBlocking().count(CatalogItem.class).get().value().intValue());
    }
}
