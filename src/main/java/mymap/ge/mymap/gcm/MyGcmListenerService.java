package mymap.ge.mymap.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;

import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.FeedbackActivity;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.activities.WebViewActivity;
import mymap.ge.mymap.api.responses.CheckFinesData;
import mymap.ge.mymap.services.CheckFinesIntentService;

/**
 * Handles GCM pushes. "update_fines" refreshes fines silently; every other type shows a
 * notification.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    public static final int notificationId = 123;

    /**
     * Called when message is received.
     *
     * @param from   SenderID of the sender.
     * @param bundle Data bundle containing message data as key/value pairs.
     *               For Set of keys use bundle.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        Log.d(TAG, "onMessageReceived() called with: " + "from = [" + from + "], data = [" + bundle + "]");
        String message = bundle.getString("message");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        String type = bundle.getString("type");
        // Fines updates never show a notification. "message" holds JSON parsed into
        // CheckFinesData.
        if ("update_fines".equals(type)) {
            // we need to update fines on the app
            // so we call CheckFinesIntentService
            try {
                ObjectMapper mapper = new ObjectMapper();
                CheckFinesData data = mapper.readValue(message, CheckFinesData.class);
                CheckFinesIntentService.checkFines(this, data);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            if (from.startsWith("/topics/")) {
                // message received from some topic.
            } else {
                // normal downstream message.
            }
            // Topic and direct messages are handled the same way.
            sendNotification(bundle);
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     */
    private void sendNotification(Bundle bundle) {
        Intent intent = null;
        PendingIntent pendingIntent = null;

        // Unknown or missing types fall through to opening HomeActivity.
        String type = bundle.getString("type");
        if (type != null && type.equals("organization")) {
            intent = new Intent(this, HomeActivity.class);
            String organisationId = bundle.getString("id");
            intent.putExtra("organisation_id", organisationId);
        } else if (type != null && type.equals("link")) {
            String url = bundle.getString("url");
            intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("url", url);
        } else if (type != null && type.equals("extra_link")) {
            String url = bundle.getString("url");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        } else if (type != null && type.equals("fines")) {
            intent = new Intent(this, HomeActivity.class)
                    .putExtra("open_fines", true);
        } else if (type != null && type.equals("feedback")) {
            // since we need the app to start feedback activity inside,
            // we use TaskStackBuilder
            Intent resultIntent = new Intent(this, FeedbackActivity.class);
            // Only the feedback branch builds its PendingIntent here. Every other branch leaves it
            // null and sets intent, which the check below relies on.
            pendingIntent = TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(resultIntent)
                    .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            // Sent for every feedback push, before the notification is posted.
            sendBroadcast(new Intent("new_feedback_message"));
        } else {
            intent = new Intent(this, HomeActivity.class);
        }

        if (pendingIntent == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this PendingIntent fire only once. FLAG_CANCEL_CURRENT makes a new
            // one, else an unsent one for the same screen comes back with the previous push's extras.
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_push)
                .setContentTitle(bundle.getString("title"))
                .setContentText(bundle.getString("message"))
                .setSubText(bundle.getString("subtitle"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Log.i("notificationId", notificationId + "");
        // The fixed id means each new notification replaces the one still shown.
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());

    }

}
