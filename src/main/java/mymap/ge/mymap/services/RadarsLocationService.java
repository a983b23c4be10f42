/*
 * Keeps radar alerts running while the service is started. Each start posts an ongoing
 * notification that opens ChooseMapsTypeActivity and subscribes to the Radar query on the app's
 * requery store. Every result delivered on the main thread replaces the location listener with a
 * new MyLocationListener over the full radar list. That listener is registered with the network
 * provider, and also with GPS when fine location is granted. onDestroy cancels the notifications,
 * disposes the subscription and unregisters the listener.
 */
package mymap.ge.mymap.services;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.requery.reactivex.ReactiveResult;

import java.util.List;

import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.ChooseMapsTypeActivity;
import mymap.ge.mymap.models.Radar;

public class RadarsLocationService extends Service {

    private NotificationCompat.Builder mBuilder;
    private List<Radar> radars;
    private static final String TAG = "RadarsLocationService";
    public LocationManager locationManager = null;
    public MyLocationListener listener = null;
    private Disposable radarsSubscription = null;
    public static final String SERVICE = "mymap.ge.mymap.services.RadarsLocationService";


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only works through start calls.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        // Creating an intent for opening an activity
        Intent notificationIntent = new Intent(getApplicationContext(), ChooseMapsTypeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Used for opening an activity
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                0, notificationIntent, 0);

        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.radar_100x100)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setContentText("Radar detecting is enabled");
        // An ongoing notification cannot be swiped away by the user and stays until cancelled in
        // onDestroy.
        mBuilder.setOngoing(true);

        // A notification manager shows the Notification, needs the Notification object as an input [ Builder can build Notification ]
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification builder is "instructed" to provide a Notification object, then the manager shows it
        // id to update notification
        mNotificationManager.notify(0, mBuilder.build());

        // The notification is posted with id 0, so repeated starts update the same notification
        // instead of adding new ones.
        if (getApplicationContext() != null) {
            // a new start replaces the radar table subscription of the one before
            if (radarsSubscription != null) {
                radarsSubscription.dispose();
            }
            radarsSubscription = MyApplication.getInstance().getData().select(Radar.class)
                    .get()
                    .observableResult()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ReactiveResult<Radar>>() {
                        @Override
                        public void accept(ReactiveResult<Radar> radarsResult) throws Exception {
                            List<Radar> radarList = radarsResult.toList();
                            // The new list becomes the service's radar list, and the new listener
                            // created below is built over it.
                            RadarsLocationService.this.radars = radarList;
                            // the listener made for the previous radar list stops listening
                            if (listener != null) {
                                locationManager.removeUpdates(listener);
                            }
                            RadarsLocationService.this.listener = new MyLocationListener(getApplicationContext(), radarList);
                            // If neither location permission is granted, the new listener is
                            // created but never registered. The old one has already been removed,
                            // so alerts stop until a later result arrives with permission.
                            if (ActivityCompat.checkSelfPermission(RadarsLocationService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(RadarsLocationService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                Log.d(TAG, "onPostExecute: not enough permissions");
                                return;
                            }
                            // minTime 0 and minDistance 30 mean fixes can arrive as often as the
                            // provider sends them, but only after about 30 metres of movement.
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                    0, 30, listener);
                            // GPS needs the fine permission; with only the coarse one the network provider serves alone
                            if (ActivityCompat.checkSelfPermission(RadarsLocationService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 30, listener);
                        }
                    });
        }
        // Returns the base Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        NotificationManager notifManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has shown, not just id 0.
        notifManager.cancelAll();
        // stop the alerts together with the service
        if (radarsSubscription != null) {
            radarsSubscription.dispose();
        }
        // The null checks cover a destroy that comes before any start, or before the first radar
        // result created a listener.
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
        }
        super.onDestroy();
        Log.d("Service", "service onDestroy");
    }
}
