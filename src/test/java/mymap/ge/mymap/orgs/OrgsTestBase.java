/*
 * Shared setup for the organisation tests: it starts the local server once per class, gives each
 * test a new device id and opens HomeActivity with location and phone permissions and a fixed GPS
 * fix, then waits for the catalog. Static state in MyMapsDataProvider and
 * HomeActivity.currentActiveFragment outlives activities, so it is cleared around every test.
 * waitFor and idle advance the main looper while real time also passes, so that looper tasks and
 * work from other threads both get to run. The remaining helpers read views built fresh from
 * adapters or from the screen on top, and click rows, dialog items and views.
 */
package mymap.ge.mymap.orgs;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mymap.ge.mymap.DataProviders.MyMapsDataProvider;
import mymap.ge.mymap.LocalServer;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.models.CatalogItem;
import mymap.ge.mymap.api.MyMapsService;
import mymap.ge.mymap.util.Settings;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * HomeActivity as the app opens it once a language is chosen, on a device standing on Freedom
 * Square in Tbilisi, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class OrgsTestBase {
    /**
     * Used both as the device's fix and as the reference point for the distances the tests check.
     */
    static final double LAT = 41.6941, LNG = 44.8015;

    String udid;
    ActivityController<HomeActivity> controller;
    HomeActivity activity;

    @BeforeClass
    public static void startServer() {
        LocalServer.ensureStarted();
    }

    @Before
    public void newDevice() {
        // nanoTime gives each test its own device id, so the server's state for that id starts
        // empty.
        udid = "orgs-" + System.nanoTime();
        resetStatics();
    }

    /**
     * Run both before and after each test, so no catalog or top screen carries over from an
     * earlier one.
     */
    @After
    public void resetStatics() {
        MyMapsDataProvider.getInstance().setCatalogFullData(null);
        MyMapsDataProvider.getInstance().setCatalogItems(null);
        HomeActivity.currentActiveFragment = null;
    }

    /** Opens HomeActivity and waits until the catalog is loaded. */
    HomeActivity startHome(Intent intent) {
        Settings.setUdId(udid);
        Settings.setCurrentLanguage("en_US");
        // Granted before create so that the activity's permission checks pass on its first run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = intent == null ? Robolectric.buildActivity(HomeActivity.class) : Robolectric.buildActivity(HomeActivity.class, intent);
        controller.create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The fix is set after create but before start and resume, so it is in place by the time
        // the activity runs.
        shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        activity = controller.start().resume().visible().get();
        // Startup counts as finished when the catalog is loaded; openCategory iterates over it.
        waitFor(() -> MyMapsDataProvider.getInstance().getCatalogFullData() != null);
        return activity;
    }

    /** Lets the main looper run, time pass and network answers arrive until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // A 20 s limit on real time; after that the test fails instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle(20);
        }
        // The extra idle after success lets follow-up work, such as redraws, finish before the
        // caller asserts.
        idle(300);
    }

    /**
     * Always runs at least once; each round advances the looper by 20 ms and sleeps 10 ms, so
     * idle(300) gives at most about 30 rounds, or 600 ms of looper time.
     */
    static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    <T extends Fragment> T fragment(String tag) {
        // Unchecked cast: a fragment of another type fails with ClassCastException in the caller.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The map of the map fragment its host put in the given container. */
    static GoogleMap map(Fragment host, int containerId) {
        // An array is used because the lambda cannot assign a local; the callback comes through
        // the looper, hence the wait.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) host.getChildFragmentManager().findFragmentById(containerId)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The text each row of the list shows in the given view, scrolled into sight or not. */
    static List<String> column(AdapterView<?> list, int textViewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A new row is built for every position, so rows scrolled out of view are read too; a
            // row without the view gives null.
            TextView text = list.getAdapter().getView(i, null, list).findViewById(textViewId);
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    static void clickRow(ListView list, int position) {
        // The position is passed as the row id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(300);
    }

    static AlertDialog dialog() {
        // The latest dialog must be a support-library AlertDialog; tests that expect a framework
        // one read ShadowDialog themselves.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void clickDialogItem(int position) {
        ListView items = dialog().getListView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        idle(300);
    }

    void click(int viewId) {
        View view = activity.findViewById(viewId);
        view.performClick();
        idle(300);
    }

    MyMapsService api() {
        // A separate client lets tests seed a device's history or favourites before the app opens,
        // by passing udid to the calls.
        return new Retrofit.Builder().baseUrl("http://api.example").addConverterFactory(GsonConverterFactory.create())
                .build().create(MyMapsService.class);
    }

    JSONObject serverState() throws Exception {
        return new JSONObject(LocalServer.state(udid));
    }

    /** The organisations of a category, opened the way the catalog opens them. */
    ListView openCategory(int id) {
        // There is no break, so every catalog item with the id is opened; ids are expected to be
        // unique.
        for (CatalogItem item : MyMapsDataProvider.getInstance().getCatalogFullData()) {
            if (item.getId() == id) {
                activity.openCatalogsList(item);
            }
        }
        idle(300);
        ListView list = activity.findViewById(R.id.activity_organisations_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The text of a view on the screen on top. */
    String text(int id) {
        Fragment top = HomeActivity.currentActiveFragment;
        // Falls back to the whole window when no screen is on top or it has no view yet; a missing
        // view gives "", so waits can poll before the screen exists.
        View root = top != null && top.getView() != null ? top.getView() : activity.getWindow().getDecorView();
        TextView view = root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
