/*
 * Subscriptions added to the shared CompositeDisposable are cleared in onDestroy, before the base
 * class tears down. clear leaves the container usable, unlike dispose.
 */
package mymap.ge.mymap.components;

import android.support.v7.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;

/**
 * An activity that holds its subscriptions and disposes of them when it is destroyed.
 */
public class RxActivity extends AppCompatActivity {
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.clear();
        super.onDestroy();
    }
}
