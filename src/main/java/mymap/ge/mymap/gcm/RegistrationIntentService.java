/*
 * Runs on the IntentService worker thread: it asks InstanceID for a token, sends it with device
 * details through a synchronous Retrofit call, and stores whether that worked in the default
 * shared preferences. The local broadcast is sent on both the success and the failure path, after
 * the flag is written, so a receiver can always read the flag to learn the outcome.
 */
package mymap.ge.mymap.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import mymap.ge.mymap.api.MyMapsService;
import mymap.ge.mymap.util.DeviceUtils;
import mymap.ge.mymap.util.Settings;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gets the GCM token of this install and sends it to the server, then tells the app through
 * "registrationComplete" whether "sentTokenToServer" is set.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    // the GCM sender id and the scope of GCM tokens
    private static final String SENDER_ID = "mymap-gcm-sender";
    private static final String SCOPE = "GCM";

    public RegistrationIntentService() {
        // The name given to the superclass names the worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // getToken blocks on the network; an IOException here skips the upload and stores
            // false.
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, SCOPE, null);
            sendRegistrationToServer(token);
            // Written as true only after both the token and the upload succeed.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (IOException e) {
            // tried again on the next start of HomeActivity
            Log.d(TAG, "Failed to send the token", e);
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // apply updates the in-memory preferences at once, so a receiver reading the flag right
        // after this broadcast sees the new value.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }

    private void sendRegistrationToServer(String token) throws IOException {
        // A fresh Retrofit instance is built on every call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://maps-server.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Response<Object> response = retrofit.create(MyMapsService.class)
                .updateToken(Settings.getUdId(), token, "android", Settings.getAppVersion(), DeviceUtils.getDeviceName())
                .execute();
        // A non-2xx reply becomes an IOException, so it reaches the same catch as a network
        // failure and the flag is set to false.
        if (!response.isSuccessful()) {
            throw new IOException("token not saved: " + response.code());
        }
    }
}
