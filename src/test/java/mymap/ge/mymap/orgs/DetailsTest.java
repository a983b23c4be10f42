/*
 * Drives the organisation details screen under Robolectric: HomeActivity is started with an
 * organisation id extra, as a push would start it, and the test waits for the loaded name before
 * reading the other fields. Each tapped control is checked through the next intent the shadow
 * activity recorded. A comment, a like and a favourite are then posted and read back from the
 * local server's state for this test's udid. The second test opens the same details on an
 * OpenStreetMap map and holds a finger on it to check that the screen stays as it was.
 */
package mymap.ge.mymap.orgs;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.activities.RoutesActivity;
import mymap.ge.mymap.entity.RoutePoint;
import mymap.ge.mymap.util.Settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 22: an organisation's details, opened as a push opens them, and what can be done there.
 */
public class DetailsTest extends OrgsTestBase {

    @Test
    public void detailsAreShownAndCommentRatingAndFavouriteAreSent() throws Exception {
        // The "organisation_id" extra makes HomeActivity open the details by itself; the wait is
        // needed because the fields fill only after the server answers.
        startHome(new Intent().putExtra("organisation_id", "171"));
        waitFor(() -> "TBC Bank".equals(text(R.id.activity_detailed_organisation_name)));
        assertEquals("Banks", text(R.id.activity_detailed_organisation_category));
        assertEquals("11 Chavchavadze Avenue, Tbilisi", text(R.id.activity_detailed_organisation_address));
        assertEquals("+995 32 2 10 01 71", text(R.id.tvPhone));
        assertEquals("Branches: 2", text(R.id.activity_detailed_organisation_branches));
        // The distance is measured from the fix that startHome installs, so it holds only while
        // LAT and LNG in the base stay the same.
        assertEquals("2.6 km", text(R.id.activity_organisation_details_distance));

        click(R.id.content_organisation_details_website_container);
        // getNextStartedActivity takes the recorded intent off the queue, so each one must be read
        // right after its click, or a later assertion would see an earlier intent.
        assertEquals(Uri.parse("http://mymap.example/places/171"), shadowOf(activity).getNextStartedActivity().getData());
        click(R.id.content_organisation_details_share_container);
        // Sharing goes through a chooser, so the text sits on the inner intent carried as
        // EXTRA_INTENT, not on the intent that was started.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("TBC Bank\n11 Chavchavadze Avenue, Tbilisi\n+995 32 2 10 01 71\nhttp://mymap.example/places/171", shared.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.activity_organisation_details_route);
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoutesActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("TBC Bank", ((RoutePoint) route.getSerializableExtra("route_point_b")).getAddress());
        click(R.id.content_organisation_details_phones_cont);
        // The phones container opens a list dialog, and choosing its first item must start a tel:
        // intent for that number.
        clickDialogItem(0);
        assertEquals(Uri.parse("tel:+995 32 2 10 01 71"), shadowOf(activity).getNextStartedActivity().getData());

        // the comments of all devices are listed, newest first
        LinearLayout comments = activity.findViewById(R.id.content_organisation_details_comments_container_layout);
        // Counted before posting because the container may already hold comments from other runs;
        // the wait below expects exactly one more.
        int listed = comments.getChildCount();
        // The udid suffix makes the remark unique to this run, so the row at child 0 and the
        // stored comment can only be this one.
        String remark = "Quick service, " + udid;
        ((EditText) activity.findViewById(R.id.content_organisation_details_comment_name)).setText("Nino");
        ((EditText) activity.findViewById(R.id.content_organisation_details_comment)).setText(remark);
        click(R.id.content_organisation_details_add_comment);
        waitFor(() -> comments.getChildCount() == listed + 1);
        // Child 0 holding the new comment relies on the newest-first order.
        assertEquals("Nino\n" + remark, ((TextView) comments.getChildAt(0)).getText().toString());
        click(R.id.content_organisation_details_like_layout);
        waitFor(() -> activity.findViewById(R.id.content_organisation_details_like_imageview).getAlpha() == 1f);
        click(R.id.content_organisation_details_favourites_container);
        waitFor(() -> text(R.id.content_organisation_details_favourites_textview).equals("In favourites"));

        // The state is read for this udid only; because the device id is new, index 0 of comments
        // and favourites can only be what this test sent.
        JSONObject state = serverState();
        JSONObject comment = state.getJSONArray("comments").getJSONObject(0);
        assertEquals("171 Nino " + remark, comment.getString("id") + " " + comment.getString("name") + " " + comment.getString("comment"));
        assertEquals("like", state.getJSONObject("rates").getJSONObject("171").getString("action"));
        JSONArray favourites = state.getJSONArray("favourites");
        assertEquals("171", favourites.getJSONObject(0).getString("id"));
    }

    @Test
    public void aFingerHeldOnTheOpenStreetMapMapDoesNothing() throws Exception {
        startHome(null);
        // Set after startHome but before the details open, so the details screen builds an
        // osmdroid map rather than a Google one.
        Settings.setMapSDK(HomeActivity.MAP_SDK_OSM);
        activity.openOrganizationDetailFragment("171");
        waitFor(() -> "TBC Bank".equals(text(R.id.activity_detailed_organisation_name)));
        View map = ((ViewGroup) activity.findViewById(R.id.activity_organisation_details_mapContainer)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one position and are 700 ms apart, longer than the usual long-press
        // timeout, so the map sees a held finger and not a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Real time passes as well as looper time, so delayed work of either kind gets to run
        // before the finger lifts.
        Thread.sleep(700);
        idle(300);
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, 100, 0));
        // The name still showing means the held finger opened no other screen over the details.
        assertEquals("TBC Bank", text(R.id.activity_detailed_organisation_name));
    }
}
