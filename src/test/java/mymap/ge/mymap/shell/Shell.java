/*
 * Helpers for the shell tests, run under Robolectric. waitFor and idle drive the main looper, so
 * that server answers arriving on other threads reach the app. registered prepares Settings and
 * the local server for one device, and home then starts HomeActivity and waits for its start-up
 * requests. serverAppVersion changes the local server's config directly, and reset clears static
 * app fields that would otherwise carry from one test into the next. Every request goes through
 * the one client in API.
 */
package mymap.ge.mymap.shell;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import mymap.ge.mymap.DataProviders.MyMapsDataProvider;
import mymap.ge.mymap.LocalServer;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.api.ServerApi;
import mymap.ge.mymap.api.ServiceGenerator;
import mymap.ge.mymap.util.Settings;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the shell tests share: waiting for server answers, and a device that has passed the
 * first launch.
 */
final class Shell {

    /**
     * One client for every helper and test; registered uses it to make the server aware of a
     * device.
     */
    static final ServerApi API = ServiceGenerator.getServerApi("https://maps-server.example");

    private Shell() {
    }

    /**
     * Runs the main looper until the condition holds; server answers arrive on other threads.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 15 s limit: a condition that never holds fails the test with an AssertionError instead
        // of hanging it.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // The condition is checked before each round, so one that already holds returns
            // without idling; otherwise queued main-looper work runs, then a short sleep lets
            // background threads answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The activity the given one started, once it has started one.
     */
    static Intent nextStarted(final Activity activity) throws Exception {
        // Peeking leaves the intent queued, so the get below still finds it and removes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A device id of its own for each test and run: the server keeps what devices sent until it
     * stops.
     */
    static String udid(String name) {
        // Two calls with one name in the same millisecond would give the same id.
        return name + "-" + System.currentTimeMillis();
    }

    /**
     * A device registered on the server in English, past its first launch.
     */
    static void registered(String udid) {
        LocalServer.ensureStarted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.setUdId(udid);
        Settings.setCurrentLanguage("en_US");
        Settings.setNotFirstLaunch();
        // blockingGet waits for the answer, so the server knows this udid before registered
        // returns; a failed request throws here.
        API.getSettings(udid).blockingGet();
    }

    /**
     * HomeActivity as IntroActivity starts it, after its start-up requests have been answered.
     */
    static HomeActivity home(Intent intent) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // waitFor gives the start-up answers up to 15 s to store an actual version.
        waitFor(() -> Settings.getActualVesrion() != null);
        // Advances the main looper's clock 300 ms, running whatever was posted to run within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        return home;
    }

    /**
     * Sets the app version the server's upgrade answers report (null: leaves it) and returns it.
     */
    static String serverAppVersion(String version) throws Exception {
        // setDoOutput turns the request into a POST with a body.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/debug/config").openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        // An empty body changes nothing, so null only reads the current value; "2.0", for example,
        // sends app_android=2.0.
        out.write((version == null ? "" : "app_android=" + version).getBytes("UTF-8"));
        out.close();
        // \A matches only at the start of the input, so the scanner returns the whole answer as
        // one token.
        String answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        connection.disconnect();
        // The version comes back whether or not it changed.
        return new JSONObject(answer).getJSONObject("data").getString("app_android");
    }

    /**
     * Static state the shell leaves behind in app classes.
     */
    static void reset() {
        // These fields are static and outlive an activity: without clearing them, a test would
        // start with the previous test's fragment, back-press time and catalog.
        HomeActivity.currentActiveFragment = null;
        ReflectionHelpers.setStaticField(HomeActivity.class, "back_pressed_time", 0L);
        MyMapsDataProvider.getInstance().setCatalogItems(null);
        MyMapsDataProvider.getInstance().setCatalogFullData(null);
    }
}
