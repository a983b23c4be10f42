/*
 * Exercises MyGcmListenerService, CheckFinesIntentService and RegistrationIntentService under
 * Robolectric against LocalServer. Notification pushes are checked through the PendingIntent of
 * notification 123, which tap reads back. update_fines pushes go through receive, which runs the
 * fines service that the listener started. checkFines then polls the server state until the
 * expected number of results has been posted. Token registration is followed through a local
 * broadcast and the sentTokenToServer preference.
 */
package mymap.ge.mymap.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import mymap.ge.mymap.LocalServer;
import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.FeedbackActivity;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.activities.WebViewActivity;
import mymap.ge.mymap.gcm.MyGcmListenerService;
import mymap.ge.mymap.gcm.RegistrationIntentService;
import mymap.ge.mymap.util.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 29-31: push notifications, the fines check of an update_fines push, push token registration. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void startServer() {
        LocalServer.ensureStarted();
    }

    @Test
    public void eachPushTypeOpensItsScreen() {
        Settings.setUdId("push-notification-test");
        Application app = MyApplication.getInstance();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();

        // each replaces the one before (id 123) and must carry only its own extras
        Intent organisation = tap(service, notifications, push("organization", "id", "111"))[0];
        assertEquals(HomeActivity.class.getName(), organisation.getComponent().getClassName());
        assertEquals("111", organisation.getStringExtra("organisation_id"));
        Notification shown = shadowOf(notifications).getNotification(123);
        assertEquals("Title organization", shadowOf(shown).getContentTitle());
        assertEquals("Text organization", shadowOf(shown).getContentText());

        Intent fines = tap(service, notifications, push("fines", null, null))[0];
        assertTrue(fines.getBooleanExtra("open_fines", false));
        // No organisation id is present, so the extras of the earlier organisation push were not
        // carried into this notification.
        assertNull(fines.getStringExtra("organisation_id"));

        Intent plain = tap(service, notifications, push("news", null, null))[0];
        assertEquals(HomeActivity.class.getName(), plain.getComponent().getClassName());
        assertFalse(plain.hasExtra("open_fines"));

        Intent link = tap(service, notifications, push("link", "url", "https://citymaps.example/privacy"))[0];
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://citymaps.example/privacy", link.getStringExtra("url"));

        Intent extraLink = tap(service, notifications, push("extra_link", "url", "https://citymaps.example/places/111"))[0];
        assertEquals(Intent.ACTION_VIEW, extraLink.getAction());
        assertEquals("https://citymaps.example/places/111", extraLink.getDataString());

        // A feedback tap starts HomeActivity with FeedbackActivity above it, and the push also
        // broadcasts new_feedback_message; since that broadcast is at index 0, none of the earlier
        // push types broadcast anything.
        Intent[] feedback = tap(service, notifications, push("feedback", null, null));
        assertEquals(HomeActivity.class.getName(), feedback[0].getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), feedback[1].getComponent().getClassName());
        assertEquals("new_feedback_message", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void updateFinesPushPostsTheFinesPages() throws Exception {
        final String udid = "push-fines-" + System.nanoTime();
        Settings.setUdId(udid);
        // The server's fines/push page builds the update_fines message for car 7; results are
        // keyed by template name, underscore and car id, giving police_7 and patrol_7.
        JSONObject results = checkFines(get("http://127.0.0.1/fines/push?plate=AA-123-BB&personal_number=01024056789&car_id=7"), udid, 2);
        assertEquals("200", results.getJSONObject("police_7").getString("http_status"));
        assertTrue(results.getJSONObject("police_7").getString("response").contains("F-1001"));
        assertTrue(results.getJSONObject("patrol_7").getString("response").contains("F-1003"));
        // After the post, the server's settings for this device report three active fines, and an
        // update_fines push shows no notification 123.
        assertEquals(3, new JSONObject(LocalServer.state(udid)).getJSONObject("settings").getInt("active_fines"));
        assertNull(shadowOf((NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123));
    }

    @Test
    public void finesTemplatesFillPlateElsePersonalNumberAndGoOnAfterNetworkError() throws Exception {
        final String udid = "push-fines-rules-" + System.nanoTime();
        Settings.setUdId(udid);
        // A GET template filled with the plate, a form POST filled with the personal number in its
        // body, and a GET to a path that answers 404.
        String templates = "\"requests\":[{\"name\":\"police\",\"url\":\"http://server.example/fines/check?plate=${plate}\",\"content-type\":\"application/json\",\"method\":\"get\",\"body\":\"\"},"
                + "{\"name\":\"patrol\",\"url\":\"http://server.example/fines/check\",\"content-type\":\"application/x-www-form-urlencoded\",\"method\":\"post\",\"body\":\"personal_number=${personal_number}\"},"
                + "{\"name\":\"missing\",\"url\":\"http://server.example/fines/none?plate=${plate}\",\"content-type\":\"text/plain\",\"method\":\"get\",\"body\":\"\"}]";
        // Car 1 has only a plate, car 2 only a personal number and car 3 neither; the three
        // results police_1, patrol_2 and missing_1 show a template runs only when its value is
        // present.
        JSONObject results = checkFines("{\"cars\":[{\"id\":\"1\",\"plate\":\"TB-777-GE\",\"personal_number\":\"\"},{\"id\":\"2\",\"plate\":\"\",\"personal_number\":\"01001012345\"},"
                + "{\"id\":\"3\",\"plate\":\"\",\"personal_number\":\"\"}]," + templates + "}", udid, 3);
        assertTrue(results.has("police_1") && results.has("patrol_2") && results.has("missing_1"));
        // A 404 answer is still recorded, with its status.
        assertEquals("404", results.getJSONObject("missing_1").getString("http_status"));
        assertTrue(results.getJSONObject("patrol_2").getString("response").contains("F-1001"));

        // a fines site that cannot be reached: an error event, and the requests after it still run and are posted
        Application app = MyApplication.getInstance();
        // A template aimed at local port 9 is put first; car 4 has only a plate. The count is 5
        // because the three results of the earlier check are still in this device's fine_results,
        // and police_4 and missing_4 add two.
        results = checkFines("{\"cars\":[{\"id\":\"4\",\"plate\":\"BT-555-BT\"}],"
                + templates.replace("[", "[{\"name\":\"down\",\"url\":\"http://127.0.0.1:9/fines?plate=${plate}\",\"method\":\"get\"},") + "}", udid, 5);
        assertTrue(results.has("police_4") && results.has("missing_4"));
        // The failed request sends the check_fines_data broadcast with the internet error text,
        // and it is the first broadcast.
        Intent error = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("check_fines_data", error.getAction());
        assertEquals(app.getString(R.string.error_check_internet), error.getStringExtra("error_msg"));
    }

    @Test
    public void tokenIsRegisteredOrReportedUnsent() throws Exception {
        Context app = MyApplication.getInstance();
        final List<Intent> completed = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent);
            }
        };
        // The receiver is registered before the service runs, so the completion broadcast is not
        // missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("registrationComplete"));

        Settings.setUdId("push-token-test");
        // handleIntent runs the service's work in this thread; the broadcast is still waited for
        // through Idle.
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        Idle.until("registrationComplete", () -> completed.size() == 1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
        JSONObject device = new JSONObject(LocalServer.state("push-token-test"));
        assertFalse(device.getString("token").isEmpty());
        // The server stored a non-empty token along with the app version.
        assertEquals("4.2", device.getString("app_version"));

        // without a device id the server refuses the token
        Settings.setUdId("");
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        Idle.until("registrationComplete", () -> completed.size() == 2);
        // The default passed here is true, so only a stored false passes; a missing key would
        // fail.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", true));
        // LocalBroadcastManager is a static singleton that outlives the test's application
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    /** Hands an update_fines push to the listener, runs the fines service it starts and waits for the posted results. */
    private static JSONObject checkFines(String message, String udid, int count) throws Exception {
        receive(message);
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            String state = LocalServer.state(udid);
            // Before the first post the device may have no state, which counts as zero results.
            JSONObject results = state == null ? new JSONObject() : new JSONObject(state).getJSONObject("fine_results");
            // Waits for at least count results, then requires exactly count, so extra results fail
            // the test instead of being ignored.
            if (results.length() >= count) {
                assertEquals(count, results.length());
                return results;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no fines results posted");
    }

    private static void receive(String message) {
        Bundle push = new Bundle();
        push.putString("type", "update_fines");
        push.putString("message", message);
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("mymap-gcm-sender", push);
        // The listener only starts CheckFinesIntentService, and Robolectric records that start
        // without running it; the test runs the service from that same intent, so the push's
        // extras reach it.
        Intent started = shadowOf(MyApplication.getInstance()).getNextStartedService();
        assertEquals(CheckFinesIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(CheckFinesIntentService.class, started).create().handleIntent();
    }

    /**
     * Title and text are built from the type, so each notification can be matched to its push; key
     * and value add the one extra that this type uses.
     */
    private static Bundle push(String type, String key, String value) {
        Bundle push = new Bundle();
        push.putString("type", type);
        push.putString("title", "Title " + type);
        push.putString("message", "Text " + type);
        push.putString("subtitle", "Subtitle");
        if (key != null) {
            push.putString(key, value);
        }
        return push;
    }

    private static Intent[] tap(MyGcmListenerService service, NotificationManager notifications, Bundle push) {
        service.onMessageReceived("mymap-gcm-sender", push);
        // Returns every intent the PendingIntent of notification 123 would start, in order.
        return shadowOf(shadowOf(notifications).getNotification(123).contentIntent).getSavedIntents();
    }

    private static String get(String url) throws Exception {
        // The "\\A" delimiter makes the whole body a single token; an empty body would make next
        // throw.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
