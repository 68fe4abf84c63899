/*
 * Reads and writes strings and booleans in the private "xml_dormera_yt" preferences file, through
 * a lazily created shared instance backed by the application object.
 */
package com.dormera.yt.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormera.yt.base.MainApp;

public class SharedPrefsManager {
    public  String shareValueKey = "ShareValue";
    public Context appContext;
    private static SharedPrefsManager instance;

    private SharedPreferences preferences;

    /**
     * The constructor is public, so extra instances may exist; each one opens the same file.
     */
    public SharedPrefsManager() {
        appContext = MainApp.getInstance();
        initPreferences(appContext);
    }

    public static SharedPrefsManager getInstance() {
            // The instance is created on the first call, with no locking.
            if (instance == null) {
                instance = new SharedPrefsManager();
            }
            return instance;
    }

    public void initPreferences(Context context) {
        preferences = context.getSharedPreferences("xml_dormera_yt", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // The constructor already sets preferences; this guard rebuilds it from appContext if it
        // is null.
        if (null == preferences) {
            initPreferences(appContext);
        }
        // Missing keys read as an empty string, and getBoolean likewise returns false.
        return preferences.getString(key, "");
    }

    public void putString(String key, String data) {
        if (null == preferences) {
            initPreferences(appContext);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, data);
        // commit writes to disk before returning, and its boolean result is ignored.
        editor.commit();
    }

    public boolean getBoolean(String key) {
        if (null == preferences) {
            initPreferences(appContext);
        }
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean data) {
        if (null == preferences) {
            initPreferences(appContext);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, data);
        editor.commit();
    }
}
