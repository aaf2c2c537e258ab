package com.branonex.clubhouse.utils;

import android.content.Context;

/**
 * Keeps the application context for the whole process.
 */
public class AppContext {

    private static Context applicationContext;

    /**
     * Each call replaces the context stored before.
     */
    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }
}
