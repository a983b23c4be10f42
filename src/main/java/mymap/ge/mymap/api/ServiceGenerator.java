/*
 * Builds Retrofit services that share one converter setup and one HTTP client configuration. Each
 * retrofit call builds a fresh OkHttpClient from the shared builder, with 15-second connect, read
 * and write timeouts and full body logging. It then builds a Retrofit for the given base URL,
 * using Jackson with a custom Weather[] deserializer and RxJava2 call adapters.
 */
package mymap.ge.mymap.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import mymap.ge.mymap.api.deserializers.WeatherArrayDeserializer;
import mymap.ge.mymap.models.Weather;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ServiceGenerator {
    /**
     * BODY-level logging writes the headers and the full body of every request and response.
     */
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
    private static Retrofit.Builder builder = new Retrofit.Builder()
            .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper().registerModule(
                    // weather arrays need a custom deserializer
                    new SimpleModule()
                            .addDeserializer(Weather[].class, new WeatherArrayDeserializer())
                    )
            ))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

    /**
     * Sets the client and base URL on the shared static builder before building, so each call's
     * Retrofit carries the URL passed to it.
     */
    public static Retrofit retrofit(String url) {
        return builder
                .client(httpClient.build())
                .baseUrl(url)
                .build();
    }

    public static ServerApi getServerApi(String url) {
        return retrofit(url).create(ServerApi.class);
    }

    public static CheckFinesApi getCheckFinesApi() {
        // Retrofit cannot be built without a base URL, but every CheckFinesApi method supplies its
        // own address through @Url, which replaces this base when it is absolute.
        Retrofit retrofit = builder
                .client(httpClient.build())
                .baseUrl("http://ya.ru")
                .build();

        return retrofit.create(CheckFinesApi.class);
    }
}
