/*
 * Declares the RxJava-based Retrofit calls to the app server: catalog, radar and weather version
 * checks and downloads, image download, feedback, user settings, udid change and car responses.
 * Each returns a Single or an Observable that performs the request when subscribed. Paths without
 * a leading slash are resolved under the base URL's path. Paths with a leading slash start from
 * the host root, and the two absolute addresses ignore the base URL entirely.
 */
package mymap.ge.mymap.api;

import io.reactivex.Observable;
import io.reactivex.Single;

import mymap.ge.mymap.api.responses.BaseResponse;
import mymap.ge.mymap.api.responses.FeedbackResponse;
import mymap.ge.mymap.api.responses.ServerSettings;
import mymap.ge.mymap.entity.ActualVersion;
import mymap.ge.mymap.models.CatalogItem;
import mymap.ge.mymap.models.Radar;
import mymap.ge.mymap.models.Weather;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ServerApi {

    /**
     * No leading slash, so this resolves relative to the base URL's path; the slashed paths below
     * drop any path part of the base URL.
     */
    @GET("api/categories/upgrade")
    Single<ActualVersion> getCatalogActualVersion(@Query("udid") String udid);

    /**
     * Absolute address in the annotation, so this request ignores the base URL; the timestamp is
     * inserted into the file name.
     */
    @GET("http://geo-catalog.example/catalog/{radars_timestamp}.json")
    Single<Radar[]> getRadars(@Path("radars_timestamp") String timestamp);

    @GET()
    Observable<ResponseBody> downloadImageFile(@Url String url);

    @GET("/catalog/{catalog_timestamp}")
    Single<CatalogItem[]> getCatalog(@Path("catalog_timestamp") String date);

    /**
     * The Weather[] result goes through the custom array deserializer registered in
     * ServiceGenerator.
     */
    @GET("http://geo-catalog.example/catalog/weather_{version}.json")
    Observable<Weather[]> getWeather(@Path("version") String version);

    @GET("/api/weather/upgrade")
    Observable<ActualVersion> getWeatherUpdateUrl();

    @GET("api/user/get_feedback")
    Single<FeedbackResponse> getFeedbackAnswers(@Query("udid") String udid, @Query("page") int page);

    @FormUrlEncoded
    @POST("/api/user/feedback")
    Single<BaseResponse> sendFeedback(@Field("udid") String udid, @Field("name") String name, @Field("email") String email, @Field("message") String message);

    /**
     * Every setting is sent as an int form field; Response<Void> gives the status and headers with
     * no body to parse.
     */
    @FormUrlEncoded
    @POST("/api/user/settings")
    Observable<Response<Void>> saveSettings(@Field("udid") String udid,
                                            @Field("volume") int volume,
                                            @Field("radar") int radar,
                                            @Field("radar_notification") int radarNotification,
                                            @Field("radar_first_radius") int radarFirstRadius,
                                            @Field("radar_second_radius") int radarSecondRadius,
                                            @Field("lang_id") int langId,
                                            @Field("map_rotation") int mapRotation,
                                            @Field("zoom_buttons") int zoomButtons,
                                            @Field("3d_map") int d3Map,
                                            @Field("traffic") int traffic,
                                            @Field("weather") int weather,
                                            @Field("layer") int layer);

    /**
     * Written with the full package name because Response in this file already refers to
     * Retrofit's response type.
     */
    @GET("/api/user/settings")
    Single<mymap.ge.mymap.entity.Response<ServerSettings>> getSettings(@Query("udid") String udid);

    /**
     * Only the HTTP status is returned; the caller checks isSuccessful on the Response.
     */
    @FormUrlEncoded
    @POST("/api/user/change")
    Single<Response<Void>> changeUdid(@Field("old_udid") String oldUdid, @Field("new_udid") String newUdid);

    @FormUrlEncoded
    @POST("/api/cars/send_responses")
    Single<BaseResponse> sendCarResponses(@Field("udid") String udid, @Field("data") String json);
}
