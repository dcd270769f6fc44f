package com.belritor.jump.application;

import android.app.Application;

import com.belritor.jump.R;

/**
 * The application. It gives the server address, which the server_url setting holds.
 */
public class PowerApp extends Application {
    private static PowerApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getBaseUrl works only after this has run; before that, instance is still null.
        instance = this;
    }

    public static String getBaseUrl() {
        // Read from the server_url string resource on every call.
        return instance.getString(R.string.server_url);
    }

    public static String getServerUrl() {
        return getBaseUrl();
    }
}
