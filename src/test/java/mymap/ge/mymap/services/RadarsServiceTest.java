/*
 * Runs RadarsLocationService over radars fetched from LocalServer and stored in the database,
 * feeds simulated GPS fixes through ShadowLocationManager, and checks the warning broadcast, the
 * vibration and the ongoing notification. Destroying the service must remove the notification and
 * every location listener, also after a later change to the radar table. A second test checks that
 * the alarm sound's MediaPlayer ends after playing. MyApplication.beeper is static, so it is
 * replaced after each test to keep state from one test out of the next.
 */
package mymap.ge.mymap.services;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mymap.ge.mymap.LocalServer;
import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.activities.Beeper;
import mymap.ge.mymap.activities.ChooseMapsTypeActivity;
import mymap.ge.mymap.api.ServiceGenerator;
import mymap.ge.mymap.models.Radar;
import mymap.ge.mymap.util.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: background radar alerts with the ongoing notification. */
@RunWith(RobolectricTestRunner.class)
public class RadarsServiceTest {

    @BeforeClass
    public static void startServer() {
        LocalServer.ensureStarted();
    }

    @After
    public void resetBeeper() {
        MyApplication.beeper = new Beeper();
    }

    @Test
    public void alertsInRadarZoneUntilStopped() throws Exception {
        Settings.setUdId("radars-service-test");
        Application app = MyApplication.getInstance();
        // The radars go into the database before the service starts; the listener appears only
        // once they are loaded.
        Radar[] radars = ServiceGenerator.getServerApi("https://maps-backend.example").getRadars("r1").blockingGet();
        MyApplication.getInstance().getData().toBlocking().insert(Arrays.asList(radars));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With sound off, this test creates no MediaPlayer.
        Settings.setSoundEnabled(false);

        ServiceController<RadarsLocationService> controller = Robolectric.buildService(RadarsLocationService.class).create().startCommand(0, 1);
        final RadarsLocationService service = controller.get();
        Idle.until("the radars to load", () -> service.listener != null);
        // started again: the new listener takes the old one's place
        final MyLocationListener first = service.listener;
        // A second start command loads again; the wait compares against the first listener's
        // identity.
        controller.startCommand(0, 2);
        Idle.until("the radars to load again", () -> service.listener != first);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 0 is the ongoing one, and it opens ChooseMapsTypeActivity.
        Notification ongoing = shadowOf(notifications).getNotification(0);
        assertEquals("Radar detecting is enabled", shadowOf(ongoing).getContentText());
        assertTrue(shadowOf(ongoing).isOngoing());
        assertEquals(ChooseMapsTypeActivity.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());

        // radar 1 stands at 41.6985, 44.7968 facing 41.6975, 44.7983: outer ring 400 m, inner 150 m, limit 60
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The first fix raises no warning.
        drive(location, 41.6940, 44.8045);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        // The next fix sends one radar_warning carrying limit 60 and a 600 ms vibration.
        drive(location, 41.6963, 44.7998);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("radar_warning", sent.get(0).getAction());
        assertEquals(60, sent.get(0).getIntExtra("speed_limit", 0));
        assertEquals(600, shadowOf(vibrator).getMilliseconds());
        // The closer fix gives a 300 ms vibration but no second broadcast.
        drive(location, 41.6978, 44.7979);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());

        // Destroying the service removes notification 0 and every location listener.
        controller.destroy();
        assertNull(shadowOf(notifications).getNotification(0));
        assertTrue(location.getLocationUpdateListeners().isEmpty());
        // a later change of the radar table registers nothing
        MyApplication.getInstance().getData().toBlocking().delete(Arrays.asList(radars));
        // Runs any database-change callbacks now, so a listener registered by them would show up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(location.getLocationUpdateListeners().isEmpty());
        // The same fixes as before raise nothing new, so the count stays at 1.
        drive(location, 41.6940, 44.8045);
        drive(location, 41.6963, 44.7998);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void alarmSoundReleasesItsPlayerWhenDone() {
        Settings.setSoundEnabled(true);
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each media source reports a 300 ms length, so one second of looper time is enough for
        // playback to finish and the player to reach END.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MyLocationListener.playRadarNotification(MyApplication.getInstance(), new Radar(), true);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    /**
     * The fix is stamped with the current time, and the looper is drained so the listener has run
     * before the caller asserts.
     */
    private static void drive(ShadowLocationManager manager, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        manager.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
