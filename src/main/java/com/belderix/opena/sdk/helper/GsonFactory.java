package com.belderix.opena.sdk.helper;

import com.google.gson.Gson;

/**
 * The Gson that service/OpenA's Retrofit converts with.
 */
public class GsonFactory {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
