/*
 * Covers IntroActivity, the launcher, against the local server: the splash, the first-launch
 * language picker and registration, a failed registration, migration of a stored device id on
 * later launches, and a shared point link opening the map. Every launch goes through launch, which
 * asserts the splash is up and then advances the main looper past AppConfig.SPLASH_SCREEN_TIMEOUT.
 * The device id comes from setAndroidId, and the persisted udid, first-launch flag and language
 * are read back through the app's Settings. Shell.nextStarted hands the next intent over to
 * Shell.home, so Home can be checked in the language or at the point the launch produced.
 */
package mymap.ge.mymap.shell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mymap.ge.mymap.AppConfig;
import mymap.ge.mymap.LocalServer;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.activities.IntroActivity;
import mymap.ge.mymap.fragment.MainTabsFragment;
import mymap.ge.mymap.fragment.MapsFragment;
import mymap.ge.mymap.util.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * IntroActivity, the launcher: splash, language picker and registration on the first launch, the
 * device id on later ones, and a shared point link.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        Shell.reset();
    }

    /**
     * The app reads ANDROID_ID through Settings.System, which a device forwards to Secure and
     * Robolectric does not.
     */
    private static void setAndroidId(String id) {
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, id);
    }

    /**
     * The launcher activity with the splash passed.
     */
    private static IntroActivity launch(Intent intent) {
        // Before the splash timeout has passed, the splash is shown and the language picker is
        // hidden.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.llSplash).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.activity_intro_languages_layout).getVisibility());
        // idleFor advances the main looper's clock by the splash timeout, so the delayed
        // splash-end runnable runs before the method returns.
        shadowOf(Looper.getMainLooper()).idleFor(AppConfig.SPLASH_SCREEN_TIMEOUT, TimeUnit.MILLISECONDS);
        return intro;
    }

    @Test
    public void firstLaunchPicksLanguageRegistersAndOpensHome() throws Exception {
        LocalServer.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's launch intent resolves to IntroActivity, so this test covers what the
        // user sees when opening the app.
        assertEquals(IntroActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        String udid = Shell.udid("launch-first");
        setAndroidId(udid);
        // A null intent carries no link data, so this is a plain launch from the launcher.
        IntroActivity intro = launch(null);
        assertEquals(View.GONE, intro.findViewById(R.id.llSplash).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.activity_intro_languages_layout).getVisibility());

        View russian = intro.findViewById(R.id.activity_intro_russian);
        russian.performClick();
        // The chosen language is highlighted with the light language background color.
        assertEquals(intro.getColor(R.color.colorLangBgLight), ((ColorDrawable) russian.getBackground()).getColor());
        Intent next = Shell.nextStarted(intro);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        assertEquals(udid, Settings.getUdId());
        assertFalse(Settings.isFirstLaunch());
        assertEquals("ru", Settings.getCurrentLanguage());
        // The server's stored record for the udid is returned as a JSON string; it has to carry
        // the picked language and the android device_os.
        String state = LocalServer.state(udid);
        assertTrue(state, state.contains("\"language\":\"ru\"") && state.contains("\"device_os\":\"android\""));

        HomeActivity home = Shell.home(next);
        // The tab label is the first child of the container's second child; it shows the Russian
        // string, which proves the picked language was applied to Home's resources.
        TextView mapTab = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) home.findViewById(R.id.activity_home_map_container)).getChildAt(1)).getChildAt(0);
        assertEquals("Карта", mapTab.getText().toString());
    }

    @Test
    public void failedRegistrationStaysOnPicker() throws Exception {
        LocalServer.ensureStarted();
        // The server refuses a blank device id.
        setAndroidId(" ");
        IntroActivity intro = launch(null);
        intro.findViewById(R.id.activity_intro_english).performClick();
        // A toast is the only sign that registration failed, so the test polls until one appears.
        Shell.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(intro.isFinishing());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.activity_intro_languages_layout).getVisibility());
        // The first-launch flag stays set, so the picker is shown again on the next launch.
        assertTrue(Settings.isFirstLaunch());
    }

    @Test
    public void laterLaunchMigratesStoredDeviceId() throws Exception {
        String old = Shell.udid("launch-old");
        String real = Shell.udid("launch-new");
        // The old id is registered on the server and stored as the udid, while ANDROID_ID reports
        // a different id.
        Shell.registered(old);
        setAndroidId(real);
        IntroActivity intro = launch(null);

        Intent next = Shell.nextStarted(intro);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(real, Settings.getUdId());
        // The server record moved from the old id to the new one: the new id has state and the old
        // one has none.
        assertNotNull(LocalServer.state(real));
        assertNull(LocalServer.state(old));

        // The server knows no such old id: the id stays and is tried again next time, but home
        // still opens.
        String gone = Shell.udid("launch-gone");
        Settings.setUdId(gone);
        intro = launch(null);
        assertEquals(HomeActivity.class.getName(), Shell.nextStarted(intro).getComponent().getClassName());
        assertEquals(gone, Settings.getUdId());

        // With no stored id the real one is taken as it is.
        Settings.setUdId("");
        intro = launch(null);
        assertEquals(HomeActivity.class.getName(), Shell.nextStarted(intro).getComponent().getClassName());
        // Only the empty stored id is replaced by ANDROID_ID as it is.
        assertEquals(real, Settings.getUdId());
    }

    @Test
    public void sharedPointLinkOpensMapWithThePoint() throws Exception {
        String udid = Shell.udid("launch-link");
        Shell.registered(udid);
        setAndroidId(udid);
        // The format takes the language, then two coordinates, a zoom and a final argument; the
        // LatLng asserted below shows the second argument is read as longitude and the third as
        // latitude.
        Uri link = Uri.parse(String.format(AppConfig.POINT_SHARE_URL, "en", "44.7991", "41.6963", "15", "g"));
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving a BROWSABLE VIEW intent checks that the manifest's intent filter claims the
        // share link.
        assertEquals("the link opens the app", IntroActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        IntroActivity intro = launch(view);

        HomeActivity home = Shell.home(Shell.nextStarted(intro));
        MainTabsFragment tabs = (MainTabsFragment) HomeActivity.currentActiveFragment;
        assertEquals(0, tabs.getCurrentTab());
        MapsFragment maps = (MapsFragment) tabs.getFragment(0);
        // A visible add-organisation popup on the map tab shows the link was handled as a point.
        assertEquals(View.VISIBLE, maps.addOrganizationPopup.getVisibility());

        final List<Marker> markers = new ArrayList<>();
        // Lambdas can capture only effectively final locals, so the camera position is passed out
        // through a one-element array.
        final CameraPosition[] camera = new CameraPosition[1];
        SupportMapFragment mapFragment = (SupportMapFragment) maps.getChildFragmentManager().getFragments().get(0);
        mapFragment.getMapAsync((GoogleMap map) -> {
            markers.addAll(map.getMarkers());
            camera[0] = map.getCameraPosition();
        });
        // The getMapAsync callback is delivered on the main looper, so the fields are set only
        // after the idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the camera on the point", new LatLng(41.6963, 44.7991), camera[0].target);
        // The camera zoom is 18, which is not the zoom value carried in the link.
        assertEquals(18, camera[0].zoom, 0);
        boolean found = false;
        for (Marker marker : markers) {
            // Exact double comparison holds because the marker and the expected value are parsed
            // from the same decimal strings.
            found |= marker.getPosition().latitude == 41.6963 && marker.getPosition().longitude == 44.7991;
        }
        assertTrue("a marker at the shared point", found);
    }
}
