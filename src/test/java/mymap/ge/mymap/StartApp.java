/*
 * Drives a cold start of the app under Robolectric's paused main looper, against the local server.
 * The launcher activity is resolved from the package manager, and the clock is moved past the
 * splash delay. The English option is clicked, and the activity the launcher then asks for is
 * built by hand. The test waits until the settings version has arrived before it captures the
 * second screen.
 */
package mymap.ge.mymap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import mymap.ge.mymap.util.Settings;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, with Robolectric as its host and the local server as its
 * backend: the launcher activity, its splash, the language picker, then Home after English is
 * picked. Each screen reached is saved as a PNG under target/.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServer.ensureStarted();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // idleFor advances the emulated clock without real waiting, so the splash delay runs out
        // and the picker is the screen that gets saved.
        shadowOf(Looper.getMainLooper()).idleFor(AppConfig.SPLASH_SCREEN_TIMEOUT, TimeUnit.MILLISECONDS);
        save(launcher, "language-picker");

        launcher.findViewById(R.id.activity_intro_english).performClick();
        Intent next = null;
        // The click hands work to other threads, so the loop alternates draining the main looper
        // with real sleeps until the launcher records a started activity. It gives up after 30
        // seconds, and then next is still null and the build below fails.
        for (long deadline = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < deadline; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(launcher).getNextStartedActivity();
        }
        // Robolectric does not switch screens itself, so the activity named in the captured intent
        // is built from its class name and given that intent.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // The start-up requests (settings, catalog) are answered meanwhile.
        for (long deadline = System.currentTimeMillis() + 30000; Settings.getActualVesrion() == null && System.currentTimeMillis() < deadline; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more second of looper time lets work posted after the version arrived run before the
        // screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        save(home, "home");
    }

    private static void save(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so this only works after setup has
        // measured the window; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // When the basedir property is absent, the working directory is used instead, and the
        // target directory must already exist there.
        File file = new File(System.getProperty("basedir", System.getProperty("user.dir")), "target/start-app-" + name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
