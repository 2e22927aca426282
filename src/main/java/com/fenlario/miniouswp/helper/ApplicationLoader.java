package com.fenlario.miniouswp.helper;

import android.app.Application;
import android.content.Context;

/**
 * The application class. It keeps the application context for code that has no context of its own.
 */
public class ApplicationLoader extends Application {
    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }
}
