/*
 * Holds one Retrofit service, created eagerly at class load, and uses it to fetch details for a
 * place ID, with Gson mapping the body onto PlaceDetailed. Each request reports back once, through
 * onSuccess with the parsed object or through onFailure.
 */
package mymap.ge.mymap.util;

import mymap.ge.mymap.AppConfig;
import mymap.ge.mymap.api.MyMapsService;
import mymap.ge.mymap.entity.place_detailed.PlaceDetailed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton Place Details client. Answers come on the main thread.
 */
public class PlacesUtils {
    private static PlacesUtils ourInstance = new PlacesUtils();
    private MyMapsService service;

    public static PlacesUtils getInstance() {
        return ourInstance;
    }

    private PlacesUtils() {
        // Retrofit hands answers to the main thread on Android.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.GEOCODER_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MyMapsService.class);
    }

    public void getPlaceDetailedByPlaceID(String placeId, final PlaceDetailedResultCallbacks callback) {
        // The key comes from AppConfig and the output format is fixed to JSON. The callback is
        // invoked with no null check, so it must not be null.
        service.GetPlaceDetailed("json", placeId, AppConfig.GEOCODER_KEY).enqueue(new Callback<PlaceDetailed>() {
            @Override
            public void onResponse(Call<PlaceDetailed> call, Response<PlaceDetailed> response) {
                // A 2xx status with no body, or any other status, counts as failure, and the
                // callback cannot tell these apart from network errors.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<PlaceDetailed> call, Throwable t) {
                callback.onFailure();
            }
        });
    }

    public interface PlaceDetailedResultCallbacks {
        void onSuccess(PlaceDetailed response);

        void onFailure();
    }
}
