/*
 * Drives FeedbackActivity under Robolectric against LocalServer, and reads the server's per-device
 * JSON through LocalServer.state to check what was stored. Each test sets a device id made unique
 * with System.nanoTime, so the feedback list on the server starts empty and neither test sees the
 * other's rows. Idle.until pumps the main looper while network answers arrive. The first test
 * covers input checks and sending. The second covers paging, copying to the clipboard, a feedback
 * push while the screen is open, read marking on close and the database cache.
 */
package mymap.ge.mymap.services;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mymap.ge.mymap.LocalServer;
import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.FeedbackActivity;
import mymap.ge.mymap.adapters.AnswerAdapter;
import mymap.ge.mymap.api.ServerApi;
import mymap.ge.mymap.api.ServiceGenerator;
import mymap.ge.mymap.gcm.MyGcmListenerService;
import mymap.ge.mymap.models.FeedbackAnswer;
import mymap.ge.mymap.util.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 32: the feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * The server is started before any activity in this class issues requests.
     */
    @BeforeClass
    public static void startServer() {
        LocalServer.ensureStarted();
    }

    @Test
    public void sendsCheckedMessageAndListsTheAnswer() throws Exception {
        // The server state for this id stays empty until the screen loads; the zero-length check
        // further on depends on that.
        final String udid = "feedback-send-" + System.nanoTime();
        Settings.setUdId(udid);
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.etName);
        EditText email = activity.findViewById(R.id.etEmail);
        final EditText message = activity.findViewById(R.id.etMessage);
        View send = activity.findViewById(R.id.bSend);

        // A five-character message gets the same error as an empty one, so the check is not only
        // for blank text.
        message.setText("Hello");
        send.performClick();
        assertEquals(activity.getString(R.string.label_enter_message), message.getError().toString());
        message.setText("Is there a pharmacy on Rustaveli Avenue?");
        // A malformed address stops the send with an error on the email field.
        email.setText("nino@");
        send.performClick();
        assertEquals(activity.getString(R.string.label_incorrect_mail_format), email.getError().toString());
        // Waits for the first page load so the device's state exists; its empty feedback list
        // shows that neither refused click posted anything.
        Idle.until("the first page", () -> LocalServer.state(udid) != null);
        assertEquals(0, new JSONObject(LocalServer.state(udid)).getJSONArray("feedback").length());

        name.setText("Nino");
        email.setText("nino@example.ge");
        send.performClick();
        // The button stays disabled while the request is in flight and is enabled again once the
        // answer is shown.
        assertFalse(send.isEnabled());
        final RecyclerView answers = activity.findViewById(R.id.rvAnswers);
        // Two rows: the sent message and the reply the server stores after it.
        Idle.until("the answer", () -> answers.getAdapter().getItemCount() == 2);
        assertEquals(activity.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());
        assertEquals("", message.getText().toString());
        assertEquals("Nino", Settings.getLastFeedbackName());
        JSONArray stored = new JSONObject(LocalServer.state(udid)).getJSONArray("feedback");
        assertEquals("Is there a pharmacy on Rustaveli Avenue?", stored.getJSONObject(0).getString("message"));
        assertEquals("nino@example.ge", stored.getJSONObject(0).getString("email"));
        // The first row holds stored entry 1, the reply, under the admin label, so the latest
        // entry is shown on top.
        View answer = answers.getChildAt(0);
        assertEquals(activity.getString(R.string.feedback_admin) + ":", ((TextView) answer.findViewById(R.id.tvSender)).getText().toString());
        assertEquals(stored.getJSONObject(1).getString("message"), ((TextView) answer.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void answersArePagedCopiedMarkedReadAndCached() throws Exception {
        // Three questions are posted straight through ServerApi before the screen opens; with a
        // reply for each, six rows exist.
        String udid = "feedback-pages-" + System.nanoTime();
        Settings.setUdId(udid);
        ServerApi api = ServiceGenerator.getServerApi("https://maps-server.example");
        for (String text : new String[]{"Where is the nearest bank?", "How many radars are in Tbilisi?", "Is there a pharmacy in Batumi?"}) {
            api.sendFeedback(udid, "Nino", "", text).blockingGet();
        }
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        final RecyclerView answers = controller.get().findViewById(R.id.rvAnswers);
        // The first page brings at least five rows; scrolling far past the end asks for the next
        // page, which brings the total to six.
        Idle.until("page 1", () -> answers.getAdapter().getItemCount() >= 5);
        answers.scrollBy(0, 10000);
        Idle.until("page 2", () -> answers.getAdapter().getItemCount() == 6);
        // The oldest stored row by TIMESTAMP is the first question, so rows from both pages were
        // written to the database.
        assertEquals("Where is the nearest bank?", MyApplication.getInstance().getData().toBlocking().select(FeedbackAnswer.class)
                .orderBy(FeedbackAnswer.TIMESTAMP.asc()).get().first().getMessage());
        answers.scrollToPosition(0);
        // The top row must be bound again after scrolling before its views can be read.
        Idle.until("the top row", () -> answers.findViewHolderForAdapterPosition(0) != null);

        View top = answers.findViewHolderForAdapterPosition(0).itemView;
        // Unread rows show the new badge.
        assertEquals(View.VISIBLE, top.findViewById(R.id.tvNewBadge).getVisibility());
        String text = ((TextView) top.findViewById(R.id.tvMessage)).getText().toString();
        // A long press copies the row's message text to the clipboard.
        top.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // an operator answer pushed while the screen is open: page 1 comes again and the notification goes
        api.sendFeedback(udid, "Nino", "", "Is the radar on Rustaveli Avenue new?").blockingGet();
        Bundle push = new Bundle();
        push.putString("type", "feedback");
        // A feedback push while the screen is open reloads the list to eight rows, the new
        // question and its reply, and leaves notification 123 unshown.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("mymap-gcm-sender", push);
        Idle.until("the pushed answer", () -> answers.getAdapter().getItemCount() == 8);
        NotificationManager notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(123));
        String newest = ((TextView) answers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvMessage)).getText().toString();

        // Closing the screen marks every stored answer as read.
        controller.pause().stop().destroy();
        for (FeedbackAnswer stored : MyApplication.getInstance().getData().toBlocking().select(FeedbackAnswer.class).get()) {
            assertFalse(stored.isNewMessage());
        }

        // reopened without a device id the server gives no page, so these rows come from the database
        Settings.setUdId("");
        // The count is checked at once, with no waiting, because the cached rows are already there
        // after setup.
        RecyclerView cached = Robolectric.buildActivity(FeedbackActivity.class).setup().get().findViewById(R.id.rvAnswers);
        assertEquals(8, cached.getAdapter().getItemCount());
        View row = cached.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(newest, ((TextView) row.findViewById(R.id.tvMessage)).getText().toString());
        // The row that was newest is still on top, and its badge is gone because it was marked
        // read on close.
        assertEquals(View.GONE, row.findViewById(R.id.tvNewBadge).getVisibility());
        // no list clears the rows
        ((AnswerAdapter) cached.getAdapter()).setDataWithAnimation(null, cached);
        assertEquals(0, cached.getAdapter().getItemCount());
    }
}
