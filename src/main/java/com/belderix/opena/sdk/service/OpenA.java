/*
 * Supplies one shared Retrofit setup for Api clients: a lazily created singleton holds a Retrofit
 * with a Gson converter, and each createApi call copies it onto the currently configured host.
 */
package com.belderix.opena.sdk.service;

import com.belderix.opena.sdk.helper.Configuration;
import com.belderix.opena.sdk.helper.GsonFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OpenA {

    public static final String BASE_URL = "https://203.0.113.10/";
    private Retrofit retrofit;

    /**
     * The JVM initialises Holder once, thread-safely, on first access, so every caller gets the
     * same instance.
     */
    public static OpenA getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static OpenA INSTANCE = new OpenA();
    }

    private OpenA() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // Retrofit rejects a base URL whose path lacks a trailing slash, so Configuration._APIHOST
        // must end with one.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.getGson()))
                .baseUrl(Configuration._APIHOST)
                .client(okHttpBuilder.build())
                .build();
    }

    public Api createApi() {
        // Built on the host of the moment, so OpenA.config(url) applies to later calls too.
        return retrofit.newBuilder().baseUrl(Configuration._APIHOST).build().create(Api.class);
    }

    class HttpInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Requests are immutable, so a modified copy carries the JSON Content-Type; addHeader
            // keeps any existing value alongside.
            request = request.newBuilder()
                    .addHeader("Content-Type", "application/json;utf-8")
                    .build();
            Response response = chain.proceed(request);
            return response;
        }
    }

}
