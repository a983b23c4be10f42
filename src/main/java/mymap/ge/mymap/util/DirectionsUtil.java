/*
 * Holds one Retrofit service, created eagerly when the class loads, and uses it to request
 * directions between two points, handing the body back as JSON text through a two-method callback.
 * Each call ends in exactly one of onSuccess or onFailure.
 */
package mymap.ge.mymap.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import mymap.ge.mymap.AppConfig;
import mymap.ge.mymap.api.MyMapsService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton Directions client. Answers come on the main thread.
 */
public class DirectionsUtil {
    private static DirectionsUtil ourInstance = new DirectionsUtil();
    private MyMapsService service;

    public static DirectionsUtil getInstance() {
        return ourInstance;
    }

    private DirectionsUtil() {
        // Retrofit hands answers to the main thread on Android.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.GEOCODER_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MyMapsService.class);
    }

    /**
     * mode is "walking" or "driving". onSuccess gets the Directions answer as JSON text.
     */
    public void GetDirections(LatLng origin, LatLng destination, String mode, final DirectionResultCallback callback) {
        // Coordinates are joined using double's own string form, which always has a dot as the
        // decimal separator whatever the device locale.
        service.GetDirections("json", origin.latitude + "," + origin.longitude,
                destination.latitude + "," + destination.longitude, "false", mode)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The body arrives as generic maps and lists, so re-serializing it
                            // gives JSON text again. Gson reads untyped numbers as doubles, so a 3
                            // in the answer is written back as 3.0.
                            callback.onSuccess(new Gson().toJson(response.body()));
                        } else {
                            // A non-2xx status or an empty body ends in onFailure with no detail,
                            // exactly as a network error does.
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        callback.onFailure();
                    }
                });
    }

    public interface DirectionResultCallback {
        void onSuccess(String json);

        void onFailure();
    }
}
