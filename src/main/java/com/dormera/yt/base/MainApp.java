/*
 * Application subclass that, on creation, records itself for getInstance, stores the display width
 * in pixels and starts Fresco before any image view needs it.
 */
package com.dormera.yt.base;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application: holds the screen width and the flags that the services and UILayer set, and
 * sets up Fresco for the image views.
 */
public class MainApp extends Application {
    private static MainApp instance;
    public int screenWidth;
    /**
     * Set once a request has gone out.
     */
    public boolean requestSent;
    private boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only in onCreate, so getInstance returns null before the application has been
        // created.
        instance = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        Fresco.initialize(this);
    }

    public static MainApp getInstance() {
        return instance;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Whether the version check and update services may run.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
