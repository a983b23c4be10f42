/*
 * Declares two calls whose full address and Content-Type are given by the caller; each returns an
 * RxJava Single with the raw Retrofit response, leaving status and body handling to the caller.
 */
package mymap.ge.mymap.api;

import io.reactivex.Single;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface CheckFinesApi {

    @GET
    Single<Response<ResponseBody>> checkFinesGet(@Url String url, @Header("Content-Type") String header);

    @POST
    Single<Response<ResponseBody>> checkFinesPost(@Url String url, @Header("Content-Type") String header, @Body RequestBody Params);

}
