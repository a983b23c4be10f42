/*
 * Tests SettingsFragment, opened through Home's drop-down menu, against the local server. The
 * tests check that each switch updates the app's Settings at once and sends its broadcast, while
 * the settings are posted to the server only when the user leaves the fragment. They also check
 * how the sound switch and the volume bar drive vibration and test playback. A language change is
 * followed through the process exit and the trampoline activity that reopens Home in the new
 * language. The exit is blocked with a SecurityManager and an RxJava error handler, both installed
 * just for that test and removed in a finally block.
 */
package mymap.ge.mymap.shell;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import mymap.ge.mymap.LocalServer;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.ChooseMapsTypeActivity;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.activities.StartHomeSupportActivity;
import mymap.ge.mymap.fragment.MainTabsFragment;
import mymap.ge.mymap.services.RadarsLocationService;
import mymap.ge.mymap.util.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SettingsFragment, opened from the home menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() {
        Shell.reset();
    }

    /**
     * Home with the settings screen opened from its menu.
     */
    private static View openSettings(HomeActivity home) throws Exception {
        // Row 1 of the drop-down is settings; the idle commits the fragment transaction so that
        // findFragmentByTag finds it.
        home.findViewById(R.id.activity_home_spinner).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        Shell.idle();
        return home.getSupportFragmentManager().findFragmentByTag("SettingsFragment").getView();
    }

    /**
     * Returns every broadcast action the app has sent so far, in the order sent, for containsAll
     * checks.
     */
    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private static JSONObject serverSettings(String udid) throws Exception {
        // The server's record for the udid is JSON, and the posted settings live under its
        // "settings" object.
        return new JSONObject(LocalServer.state(udid)).getJSONObject("settings");
    }

    @Test
    public void switchesAreStoredAndPostedOnLeaving() throws Exception {
        String udid = Shell.udid("settings-switches");
        Shell.registered(udid);
        HomeActivity home = Shell.home(new Intent());
        View settings = openSettings(home);

        settings.findViewById(R.id.radars_switch).performClick();
        assertFalse(Settings.isRadarsEnabled());
        // getNextStoppedService takes off the stop request that the radars switch issued for the
        // radars service.
        assertEquals(RadarsLocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The map drops its radars and posts the settings as it rebuilds.
        Shell.waitFor(() -> serverSettings(udid).getInt("radar") == 0);

        settings.findViewById(R.id.swRotation).performClick();
        assertTrue(Settings.isRotationMapEnabled());
        settings.findViewById(R.id.sw3D).performClick();
        assertTrue(Settings.is3DMapEnabled());
        settings.findViewById(R.id.swPlusMinus).performClick();
        assertFalse(Settings.isZoomBtnMapEnabled());
        // Turning "turn off the screen" off keeps it on.
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The keep-screen-on flag starts cleared, so the later check shows that the switch set it.
        assertEquals(0, home.getWindow().getAttributes().flags & keepOn);
        settings.findViewById(R.id.swTurnOffScreen).performClick();
        Shell.idle();
        assertFalse(Settings.isTurnOffScreenEnabled());
        assertEquals(keepOn, home.getWindow().getAttributes().flags & keepOn);
        assertTrue(broadcasts().containsAll(Arrays.asList("radars_visibility_changed", "map_rotation_changed",
                "map_3d_enable_state", "map_buttons_zoom", "turn_screen_off_changed")));
        // The switches above have already changed Settings locally, yet the server still holds 0
        // for map_rotation, because settings are posted only on leaving.
        assertEquals("not posted before leaving", 0, serverSettings(udid).getInt("map_rotation"));

        // The map-layers row leaves the settings for the layers screen.
        ArrayList<View> found = new ArrayList<>();
        // The row is found by its label text, and the click goes to the label's parent, which is
        // the row itself.
        settings.findViewsWithText(found, home.getString(R.string.settings_map_layers), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        Shell.idle();
        assertTrue(HomeActivity.currentActiveFragment instanceof MainTabsFragment);
        // The layers screen is started for a result, so it is read from the for-result queue
        // together with its request code.
        ShadowActivity.IntentForResult layers = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ChooseMapsTypeActivity.class.getName(), layers.intent.getComponent().getClassName());
        assertEquals(200, layers.requestCode);

        // Leaving the settings is what posts them, so the server values are polled until they
        // change.
        Shell.waitFor(() -> serverSettings(udid).getInt("map_rotation") == 1);
        JSONObject posted = serverSettings(udid);
        assertEquals(1, posted.getInt("3d_map"));
        assertEquals(0, posted.getInt("zoom_buttons"));
    }

    @Test
    public void soundSwitchAndVolumePlayATest() throws Exception {
        Shell.registered(Shell.udid("settings-sound"));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source gets default info, so prepare succeeds for any sound; the create
        // listener collects each new player's shadow in creation order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        HomeActivity home = Shell.home(new Intent());
        View settings = openSettings(home);
        View volumeRow = settings.findViewById(R.id.llVolume);
        assertEquals(View.VISIBLE, volumeRow.getVisibility());

        // Sound off: the volume row hides and the phone vibrates instead.
        settings.findViewById(R.id.swSoundVibro).performClick();
        assertFalse(Settings.isSoundEnabled());
        assertEquals(View.GONE, volumeRow.getVisibility());
        Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
        // Turning sound off vibrates for the asserted duration instead of playing, so no player
        // exists yet.
        assertEquals(600, shadowOf(vibrator).getMilliseconds());
        assertTrue(players.isEmpty());

        settings.findViewById(R.id.swSoundVibro).performClick();
        assertEquals(View.VISIBLE, volumeRow.getVisibility());
        // Turning sound back on creates one player and starts it, which is players.get(0).
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // The volume is stored when the finger lifts, and the test sound plays at it.
        SeekBar volume = settings.findViewById(R.id.seekBarSound);
        volume.setProgress(30);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself, as
        // a lifted finger would.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(30, Settings.getSoundValue());
        // The stored 30 reaches the second player as a volume of 30 / 100 = 0.3.
        assertEquals(0.3f, players.get(1).getLeftVolume(), 0.001f);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    /**
     * Refuses System.exit, which the language change calls to end the process, and notes it.
     */
    private static final class NoExit extends SecurityManager {
        /**
         * Written by checkExit on whatever thread calls System.exit and polled from the test
         * thread, hence volatile.
         */
        volatile Integer status;

        /**
         * Empty overrides grant every other permission, so installing this manager blocks nothing
         * but exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // The status is recorded before throwing, so the test can see the exit code even
            // though the exit is refused.
            this.status = status;
            throw new SecurityException("exit refused in the test");
        }
    }

    @Test
    public void languageChangeRestartsHomeInTheNewLanguage() throws Exception {
        String udid = Shell.udid("settings-language");
        Shell.registered(udid);
        HomeActivity home = Shell.home(new Intent());
        View settings = openSettings(home);

        NoExit noExit = new NoExit();
        // The refused exit comes back as an error nothing can take.
        RxJavaPlugins.setErrorHandler(error -> { });
        // Both hooks are installed before the click that triggers the exit; the finally block
        // removes them, so later tests run with the default exit and error handling.
        System.setSecurityManager(noExit);
        try {
            settings.findViewById(R.id.fragment_settings_russian).performClick();
            assertEquals("ru", Settings.getCurrentLanguage());
            Shell.waitFor(() -> noExit.status != null);
        } finally {
            System.setSecurityManager(null);
            RxJavaPlugins.setErrorHandler(null);
        }
        // Status 0 is the exit code the app passed, and the server has the new language's id.
        assertEquals(0, noExit.status.intValue());
        assertEquals(3, serverSettings(udid).getInt("language_id"));
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(StartHomeSupportActivity.class.getName(), restart.getComponent().getClassName());
        // The trampoline is started in a new task, and Home finishes before the process ends.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(home.isFinishing());

        // The new process: the trampoline opens Home, now in Russian.
        StartHomeSupportActivity trampoline = Robolectric.buildActivity(StartHomeSupportActivity.class, restart).setup().get();
        HomeActivity again = Shell.home(shadowOf(trampoline).getNextStartedActivity());
        ViewGroup mapTab = again.findViewById(R.id.activity_home_map_container);
        assertEquals("Карта", ((TextView) ((ViewGroup) mapTab.getChildAt(1)).getChildAt(0)).getText().toString());
    }
}
