/*
 * Keeps one shared OkHttp builder and one Retrofit builder, set to the API base URL with Gson
 * conversion and RxJava call adaptation, and builds Retrofit instances from them on demand.
 */
package com.galvizo.familytime.network.errorinfo;

import com.galvizo.familytime.base.ApiUrls;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * Read once when the class initializes, since the field is static and final.
     */
    public static final String baseUrl = ApiUrls.getApiBaseUrl();
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create());


    /**
     * Builds a new OkHttpClient and Retrofit on every call, setting that client on the shared
     * builder each time.
     */
    public static Retrofit getRetrofit() {
        return retrofitBuilder.client(httpClient.build()).build();
    }
}
