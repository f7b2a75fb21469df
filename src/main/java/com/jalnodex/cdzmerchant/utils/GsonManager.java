/*
 * One Gson instance shared by the whole app; Gson is thread-safe.
 */
package com.jalnodex.cdzmerchant.utils;

import com.google.gson.Gson;

public class GsonManager {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
