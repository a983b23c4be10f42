/*
 * Declares the app's synchronous-or-enqueued Retrofit calls, each returning a Call that the caller
 * must execute or enqueue. The first four reach map web endpoints for autocomplete, place details,
 * directions and reverse geocoding, and take the response format and API key as parameters. The
 * rest address the app's own server: user registration and token update, organisation lookups by
 * category, search, branches and location, favourites, comments, ratings, history, and adding
 * organisations and photos. Nearly all server calls carry the device udid. Every path starts with
 * a slash, so it resolves from the host root of the base URL.
 */
package mymap.ge.mymap.api;

import java.util.List;

import mymap.ge.mymap.entity.ActualVersion;
import mymap.ge.mymap.entity.Organisation;
import mymap.ge.mymap.entity.OrganisationDetailed;
import mymap.ge.mymap.entity.Response;
import mymap.ge.mymap.entity.geocoder.ReversedGeocoderData;
import mymap.ge.mymap.entity.image_upload.ImageUploadResponseData;
import mymap.ge.mymap.entity.place_detailed.PlaceDetailed;
import mymap.ge.mymap.entity.places.PlacesResponse;
import mymap.ge.mymap.models.FavouriteOrg;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MyMapsService {

    /**
     * The output path segment picks the response format; Retrofit URL-encodes path values, and all
     * five values are sent as query parameters.
     */
    @GET("/maps/api/place/autocomplete/{output}")
    Call<PlacesResponse> GetPlacesByQuery(@Path("output") String output, @Query("input") String query, @Query("types") String type, @Query("sensor") String sensor, @Query("key") String key);

    @GET("/maps/api/place/details/{output}")
    Call<PlaceDetailed> GetPlaceDetailed(@Path("output") String output, @Query("placeid") String placeId, @Query("key") String key);

    @GET("/maps/api/directions/{output}")
    Call<Object> GetDirections(@Path("output") String output, @Query("origin") String origin, @Query("destination") String destination, @Query("sensor") String sensor, @Query("mode") String mode);

    /**
     * latlng is passed as one preformatted string, and the language parameter asks for the address
     * text in that language.
     */
    @GET("/maps/api/geocode/json")
    Call<ReversedGeocoderData> getAddress(@Query("latlng") String latlng, @Query("key")String key, @Query("language") String language);

    @GET("/api/radars/upgrade")
    Call<ActualVersion> getRadarsActualVersion();

    /**
     * Form-encoded POST; the language is sent as a numeric id rather than a code.
     */
    @FormUrlEncoded
    @POST("/api/user/register")
    Call<Response<String>> register(@Field("udid") String udid, @Field("lang_id") int langID, @Field("device_os") String deviceOS, @Field("device_model") String deviceModel);

    @POST("/api/user/register")
    Call<Object> register();

    @FormUrlEncoded
    @POST("/api/user/token")
    Call<Object> updateToken(@Field("udid") String udid, @Field("token") String token, @Field("device_os") String deviceOS, @Field("app_version") String appVersion, @Field("device_model") String deviceModel);

    /**
     * lat and lng are boxed Doubles, and Retrofit leaves out a query parameter whose value is
     * null. With category 5 and no location, the request is only the category path plus udid.
     */
    @GET("/api/items/category/{category_id}")
    Call<Response<List<Organisation>>> getItemsInCategory(@Path("category_id") int categoryID, @Query("udid") String udid,
                                                          @Query("lat") Double lat,
                                                          @Query("lng") Double lng);

    @GET("/api/items/search")
    Call<Response<List<Organisation>>> search(@Query("keyword") String query, @Query("udid") String udid,
                                              @Query("lat") Double lat,
                                              @Query("lng") Double lng);

    /**
     * The item id here is a String, while branches and comments take an int id for the same path
     * segment.
     */
    @GET("/api/items/show/{item_id}")
    Call<Response<OrganisationDetailed>> getOrganizationInfo(@Path("item_id") String item_id, @Query("udid") String udid);

    @GET("/api/items/branches/{item_id}")
    Call<Response<List<Organisation>>> getBranches(@Path("item_id") int item_id, @Query("udid") String udid,
                                                   @Query("lat") Double lat,
                                                   @Query("lng") Double lng);

    /**
     * Asks for organisations near a point; unlike the other list calls it has no path id, only
     * udid and the boxed coordinates.
     */
    @GET("/api/items/near")
    Call<Response<List<Organisation>>> whatIsHere(@Query("udid") String udid,
                                                  @Query("lat") Double lat,
                                                  @Query("lng") Double lng);

    /**
     * One endpoint both adds and removes, depending on the action value; the organisation title
     * travels with it as a form field.
     */
    @FormUrlEncoded
    @POST("/api/items/favorite/{org_id}")
    Call<Object> addRemoveOrganisationToFavourites(@Path("org_id") String item_id, @Field("udid") String udid, @Field("action") String action, @Field("title") String orgName);

    @GET("/api/user/favorites")
    Call<Response<List<FavouriteOrg>>> getFavourites(@Query("udid") String udid, @Query("get") String get);

    @FormUrlEncoded
    @POST("/api/items/comment/{item_id}")
    Call<Object> commentOrganization(@Path("item_id") int itemId, @Field("udid") String udid, @Field("name") String name, @Field("comment") String comment);

    /**
     * The cause_key is a primitive int, so it is always sent, even when the action may not need a
     * cause.
     */
    @FormUrlEncoded
    @POST("/api/items/rate/{org_id}")
    Call<Object> rateOrganisation(@Path("org_id") String itemId, @Field("udid") String udid, @Field("action") String action, @Field("cause_key") int causeKey);

    @GET("/api/user/history")
    Call<Response<List<Object>>> getSearchHistory(@Query("udid") String udid);

    /**
     * Saves a bare map point rather than an organisation; lat and lng are primitive doubles, so
     * both are always sent.
     */
    @FormUrlEncoded
    @POST("/api/user/favorite")
    Call<Object> addPointToFavourites(@Field("udid") String udid, @Field("action") String action, @Field("title") String title, @Field("lat") double lat, @Field("lng") double lng);

    //Send image as base64 string
    @FormUrlEncoded
    @POST("/api/itemphotofiles/upload")
    Call<Response<ImageUploadResponseData>> uploadImage(@Field("udid") String udid,
                                                        @Field("base64file") String base64file,
                                                        @Field("filename") String filename,
                                                        @Field("lat") String lat,
                                                        @Field("lng") String lng,
                                                        @Field("temp_id") String tempId);

    /**
     * categoryId is a boxed Integer, so a null category leaves the field out and category_hint can
     * describe it instead; String fields are dropped the same way when null.
     */
    @FormUrlEncoded
    @POST("/api/items/add")
    Call<Object> addOrganisation(@Field("udid") String udid,
                                 @Field("temp_id") String tempId,
                                 @Field("lng") String lng,
                                 @Field("lat") String lat,
                                 @Field("title") String title,
                                 @Field("category_id") Integer categoryId,
                                 @Field("category_hint") String categoryHint,
                                 @Field("street") String street,
                                 @Field("number") String number,
                                 @Field("url") String url,
                                 @Field("email") String email,
                                 @Field("phone_1") String phone1,
                                 @Field("phone_2") String phone2,
                                 @Field("description") String description);
}
