/*
 * Checks how the home map tab loads radars and weather, under Robolectric with native graphics on
 * a fixed phone-sized screen. Each test sets up a fresh device and opens Home, waits for a version
 * setting to change, counts rows in the requery store, then inspects the map's markers by their
 * tag. The radar test drives towards the first radar and reads the alert fragment's speed-limit
 * text across lifecycle changes. The weather test clicks one city's temperature marker and checks
 * the intent it starts.
 */
package mymap.ge.mymap.maps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.requery.Persistable;
import io.requery.BlockingEntityStore;
import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.activities.WeatherActivity;
import mymap.ge.mymap.fragment.MapsFragment;
import mymap.ge.mymap.models.Radar;
import mymap.ge.mymap.models.Weather;
import mymap.ge.mymap.util.Settings;

import static mymap.ge.mymap.maps.MapsTestSupport.driveTowardsRadar1;
import static mymap.ge.mymap.maps.MapsTestSupport.idle;
import static mymap.ge.mymap.maps.MapsTestSupport.mainMap;
import static mymap.ge.mymap.maps.MapsTestSupport.newDevice;
import static mymap.ge.mymap.maps.MapsTestSupport.openHome;
import static mymap.ge.mymap.maps.MapsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Radars and weather on the map tab: their download, storage, markers and what they do. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RadarsWeatherTest {

    /**
     * Runs both before and after each test so every test starts from cleared statics and leaves
     * none behind; a version left in Settings by an earlier test could satisfy the waits below
     * before any download.
     */
    @Before
    @After
    public void reset() throws Exception {
        MapsTestSupport.resetStatics();
    }

    /**
     * A blocking view of the application's data store, so row counts can be asserted directly on
     * the test thread.
     */
    private static BlockingEntityStore<Persistable> store() {
        return MyApplication.getInstance().getData().toBlocking();
    }

    @Test
    public void radarsAreStoredDrawnAndWarnInsideTheirZone() throws Exception {
        newDevice("radars");
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        GoogleMap map = mainMap(home);
        // The radar version setting reads "r1" once the download has been handled, and only then
        // are the ten rows expected in the store.
        waitFor(() -> "r1".equals(Settings.getActualRadarVersion()));
        assertEquals(10, store().count(Radar.class).get().value().intValue());
        // The test tells radar markers apart from weather and city markers by their having no tag,
        // so ten stored radars must give ten untagged markers.
        waitFor(() -> untagged(map).size() == 10);
        // A latitude above 41 shows the marker took a stored radar's position and not the origin.
        assertTrue(untagged(map).get(0).getPosition().latitude > 41);

        // radar 1 stands at 41.6985, 44.7968 with a 400 m outer ring, facing south-east
        driveTowardsRadar1(home);
        // alertSpeed reads the limit from the alert fragment's text view.
        assertEquals("60", alertSpeed(home));
        // Six seconds of idle gives the alert time to close by itself before the assertion.
        idle(6000);
        assertNull("the alert goes by itself", home.getSupportFragmentManager().findFragmentByTag("RadarAlertFragment"));

        // back from another screen the warnings go on
        controller.pause().stop();
        // After a full pause, stop, restart and resume, driving again must still raise the alert.
        controller.restart().start().resume();
        driveTowardsRadar1(home);
        assertEquals("60", alertSpeed(home));
        idle(6000);

        // a warning while Home is in the background is not shown there
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The warning comes as a "radar_warning" broadcast with an int "speed_limit" extra of 80,
        // sent while Home is stopped.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("radar_warning").putExtra("speed_limit", 80));
        // A short idle lets the broadcast be delivered before the check.
        idle(300);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("RadarAlertFragment"));
    }

    @Test
    public void weatherIsStoredAndItsMarkerOpensTheWeatherScreen() throws Exception {
        newDevice("weather");
        HomeActivity home = openHome().get();
        GoogleMap map = mainMap(home);
        // yyyyMMdd in the US locale keeps the digits ASCII whatever the default locale is; the
        // weather update setting must equal today's value in this form.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        waitFor(() -> today.equals(Settings.getWeatherLastUpdateVersion()));
        // The where clause uses the model's own date conversion, so it matches how dates are
        // stored; four cities give four rows for today.
        assertEquals(4, store().count(Weather.class).where(Weather.DATE.eq(Weather.dateToString(new Date()))).get().value().intValue());
        // a temperature and a city name marker for each of the four cities
        waitFor(() -> tagged(map, MapsFragment.WEATHER_TAG).size() == 4 && tagged(map, MapsFragment.CITY_TAG).size() == 4);

        // The Tbilisi marker is found by latitude within 1e-4 of 41.7151; if none matches it stays
        // null and the click below fails.
        Marker tbilisi = null;
        for (Marker marker : tagged(map, MapsFragment.WEATHER_TAG)) {
            if (Math.abs(marker.getPosition().latitude - 41.7151) < 1e-4) {
                tbilisi = marker;
            }
        }
        // performMarkerClick returns true when the app's listener consumed the click, which it
        // does by starting WeatherActivity.
        assertTrue(map.performMarkerClick(tbilisi));
        Intent weather = shadowOf(home).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), weather.getComponent().getClassName());
        assertEquals("Tbilisi", weather.getStringExtra("city_en"));
    }

    /**
     * Throws if no alert is showing, since findFragmentByTag then returns null.
     */
    private static String alertSpeed(HomeActivity home) {
        Fragment alert = home.getSupportFragmentManager().findFragmentByTag("RadarAlertFragment");
        return ((TextView) alert.getView().findViewById(R.id.tvSpeedLimit)).getText().toString();
    }

    private static List<Marker> untagged(GoogleMap map) {
        return tagged(map, null);
    }

    /**
     * A null tag selects markers that have no tag; otherwise the tag must equal the string, so a
     * tag of another type never matches.
     */
    private static List<Marker> tagged(GoogleMap map, String tag) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (tag == null ? marker.getTag() == null : tag.equals(marker.getTag())) {
                found.add(marker);
            }
        }
        return found;
    }
}
