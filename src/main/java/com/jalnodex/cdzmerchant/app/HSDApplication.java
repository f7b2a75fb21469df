/*
 * Keeps the running Application in a static field for code without a Context, installs the crash
 * handler and starts HSDService when the process starts.
 */
package com.jalnodex.cdzmerchant.app;

import android.app.Application;
import android.content.Intent;

import com.jalnodex.cdzmerchant.utils.PreferencesUtils;

public class HSDApplication extends Application {
    private static HSDApplication instance;

    public static HSDApplication getInstance() {
        return instance;
    }

    /**
     * The token is kept apart from the stored user, so it still answers after logout has cleared
     * the user.
     */
    public static String getToken() {
        return (String) PreferencesUtils.getObject(instance, "sp_data", "token");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance and getToken work for whatever onCreate starts next.
        instance = this;
        Thread.setDefaultUncaughtExceptionHandler(new HSDAppCrashHandler(this));
        startService(new Intent(this, HSDService.class));
    }
}
