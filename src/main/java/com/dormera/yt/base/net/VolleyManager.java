/*
 * Lazily built singleton holding one Volley request queue and an image loader backed by a small
 * in-memory bitmap cache.
 */
package com.dormera.yt.base.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One request queue and one image loader for the whole app.
 */
public class VolleyManager {
    private static VolleyManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleyManager(Context context) {
        // The application context is kept, so the singleton never holds on to the activity that
        // first asked for it.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // LruCache's default size counts entries, so this cache holds at most 20 bitmaps whatever
        // their pixel size, dropping the least recently used.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so two threads cannot both build an instance; the context matters only on the
     * first call.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
