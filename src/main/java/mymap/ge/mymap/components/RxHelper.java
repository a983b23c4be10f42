/*
 * Use with compose: subscribing and the upstream work move to the io scheduler, and the success or
 * error arrives on the Android main thread.
 */
package mymap.ge.mymap.components;

import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a Single's work on a background thread and hands its result to the main thread.
 */
public class RxHelper {

    public static <T> SingleTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
