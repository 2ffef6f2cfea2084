/*
 * Lazily creates one holder for the app's Volley RequestQueue and an ImageLoader built on that
 * queue, so all requests and image loads share one queue and one bitmap cache. The queue is built
 * from HeroesApp.get(), not from an activity context.
 */
package com.selvabex.myheroes.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.selvabex.myheroes.HeroesApp;

/**
 * One Volley queue for the whole app, made over the application context.
 */
public class CustomVolleyRequestQueue {

    private static CustomVolleyRequestQueue sInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private CustomVolleyRequestQueue() {
        mRequestQueue = Volley.newRequestQueue(HeroesApp.get());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // The LruCache has size 20 and the default sizeOf, so it counts bitmaps, not bytes: it
            // holds up to 20, and the 21st evicts the least recently used.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    /**
     * Being synchronized keeps two threads from both seeing null and each building its own queue.
     */
    public static synchronized CustomVolleyRequestQueue getInstance() {
        if (sInstance == null) {
            sInstance = new CustomVolleyRequestQueue();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
