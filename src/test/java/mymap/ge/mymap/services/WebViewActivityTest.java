/*
 * Drives WebViewActivity under Robolectric through a single scenario: it starts the activity with
 * a "url" extra, checks that the page loaded, and then builds a two-entry history by hand. That
 * history is what the back, forward, reload, share, open-in-browser and close controls are checked
 * against. Every loadUrl is followed by visit, because the shadow only records the loaded url. The
 * history entry, the client callbacks and the main-looper idle in visit are what let the activity
 * update its url label and navigation.
 */
package mymap.ge.mymap.services;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the in-app web page and its controls. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void pageControls() {
        // The activity loads the "url" extra on its own start; setup() runs the lifecycle through
        // resume, so the view tree exists before the first findViewById.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, new Intent(MyApplication.getInstance(), WebViewActivity.class)
                .putExtra("url", "https://citymaps.example/privacy")).setup().get();
        WebView page = activity.findViewById(R.id.content_web_view_webview);
        ShadowWebView web = shadowOf(page);
        assertEquals("https://citymaps.example/privacy", web.getLastLoadedUrl());
        // the stand-in WebView loads nothing: the test plays the page loads and a followed link
        visit(web, "https://citymaps.example/privacy");
        // This stands in for a followed link; without the visit that comes next, back would have
        // no earlier entry to return to.
        page.loadUrl("https://citymaps.example/places/111");
        visit(web, "https://citymaps.example/places/111");
        assertEquals("https://citymaps.example/places/111", ((TextView) activity.findViewById(R.id.activity_web_view_url)).getText().toString());

        // getUrl follows the shadow's history index, so back then forward moves it from entry 1 to
        // entry 0 and back to 1.
        activity.findViewById(R.id.content_web_view_back).performClick();
        assertEquals("https://citymaps.example/privacy", page.getUrl());
        activity.findViewById(R.id.content_web_view_forward).performClick();
        assertEquals("https://citymaps.example/places/111", page.getUrl());
        activity.findViewById(R.id.activity_web_view_refresh).performClick();
        // The count is kept on the shadow, and only the refresh click has reloaded so far, so it
        // is exactly 1.
        assertEquals(1, web.getReloadInvocations());

        ShadowActivity screen = shadowOf(activity);
        activity.findViewById(R.id.content_web_view_share).performClick();
        // The share button starts a chooser, so the send intent itself is unwrapped from
        // EXTRA_INTENT before its action and text are checked.
        Intent share = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://citymaps.example/places/111", share.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.content_web_view_external_browser).performClick();
        // getNextStartedActivity takes started intents off in order, so after the chooser was
        // taken this returns the browser intent.
        Intent browser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://citymaps.example/places/111", browser.getDataString());

        activity.findViewById(R.id.activity_web_view_back_activity).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The order matters: the history entry has to exist before the callbacks fire so that getUrl
     * already returns it, and the idle runs the UI updates those callbacks post before any assert
     * reads the label.
     */
    private static void visit(ShadowWebView web, String url) {
        web.pushEntryToHistory(url);
        web.performSuccessfulPageLoadClientCallbacks();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
