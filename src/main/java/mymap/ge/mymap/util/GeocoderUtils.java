/*
 * Reverse-geocodes a map point into address data through a Retrofit service that an eagerly built
 * singleton creates once. Each request formats the point as "latitude,longitude" and sends it with
 * the configured key and the current language. It runs asynchronously and reports to the caller's
 * callback. That callback gets onSuccess only for a successful response with a non-empty results
 * list, and onFailure in every other case, including network errors.
 */
package mymap.ge.mymap.util;

import com.google.android.gms.maps.model.LatLng;

import mymap.ge.mymap.AppConfig;
import mymap.ge.mymap.activities.BaseActivity;
import mymap.ge.mymap.api.MyMapsService;
import mymap.ge.mymap.entity.geocoder.ReversedGeocoderData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GeocoderUtils {
    private Retrofit retrofit;
    private MyMapsService service;
    /**
     * Created when the class is first loaded, so the Retrofit setup runs once per process.
     */
    private static GeocoderUtils ourInstance = new GeocoderUtils();

    private Call<ReversedGeocoderData> geocoderData;

    public static GeocoderUtils getInstance() {
        return ourInstance;
    }

    private GeocoderUtils() {
        // The Gson converter parses response bodies into ReversedGeocoderData.
        retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.GEOCODER_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(MyMapsService.class);
    }

    public void getAddressByLatLng(LatLng latLng, final BaseActivity activity, final GeocoderResultCallback callback) {
        String latLngString = "%s,%s";

        // Double.toString always writes a dot decimal separator whatever the locale, so 41.7 and
        // 44.8 become "41.7,44.8".
        String latitude = Double.toString(latLng.latitude);
        String longitude = Double.toString(latLng.longitude);

        geocoderData = service.getAddress(
                String.format(latLngString, latitude , longitude),
                AppConfig.GEOCODER_KEY, Settings.getCurrentLanguage());

        // The field holds only the latest call, and each request replaces it. Retrofit on Android
        // delivers these callbacks on the main thread.
        geocoderData.enqueue(new Callback<ReversedGeocoderData>() {
            @Override
            public void onResponse(Call<ReversedGeocoderData> call, Response<ReversedGeocoderData> response) {
                if (response.isSuccessful()) {

                    // A null or empty results list counts as a failure, even when the HTTP status
                    // was a success.
                    if (response.body().getResults() != null && !response.body().getResults().isEmpty()) {
                        callback.onSuccess(response.body());


                    }
                    else
                    {
                        callback.onFailure();
                    }
                } else
                {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ReversedGeocoderData> call, Throwable t) {
                  callback.onFailure();
            }
        });
    }

    /**
     * Exactly one of the two methods is called per request.
     */
    public interface GeocoderResultCallback {
        void onSuccess(ReversedGeocoderData body);

        void onFailure();
    }


}
