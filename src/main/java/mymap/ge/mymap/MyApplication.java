/*
 * Lets any code reach the running Application through a static instance set in onCreate. It builds
 * the requery store and the analytics tracker lazily, on first request. Both getters are
 * synchronized, so two threads asking at once get the same object.
 */
package mymap.ge.mymap;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import io.requery.Persistable;
import io.requery.android.sqlite.DatabaseSource;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.reactivex.ReactiveSupport;
import io.requery.sql.EntityDataStore;
import mymap.ge.mymap.DataProviders.DataBaseHelper;
import mymap.ge.mymap.activities.Beeper;
import mymap.ge.mymap.models.Models;

/**
 * The application: holds the local database store, the radar beep flags and the analytics tracker.
 */
public class MyApplication extends Application {
    public static Beeper beeper = new Beeper();
    private static MyApplication instance;
    private ReactiveEntityStore<Persistable> data;
    private Tracker tracker;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Until this runs, getInstance returns null.
        instance = this;
        super.onCreate();
    }

    public synchronized ReactiveEntityStore<Persistable> getData() {
        if (data == null) {
            // The version from DataBaseHelper is the one the database source compares with the
            // stored database when it opens it.
            DatabaseSource source = new DatabaseSource(this, Models.DEFAULT, DataBaseHelper.getInstance().getVersion());
            data = ReactiveSupport.toReactiveStore(new EntityDataStore<Persistable>(source.getConfiguration()));
        }
        return data;
    }

    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
