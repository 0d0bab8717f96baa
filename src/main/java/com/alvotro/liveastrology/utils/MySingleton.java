/*
 * The first getInstance call builds the instance and its queue; later calls return it and ignore
 * their context.
 */
package com.alvotro.liveastrology.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app, made on the application context.
 */
public class MySingleton {
    private static MySingleton mInstance;
    public RequestQueue requestQueue;

    private MySingleton(Context context) {
        // Using the application context keeps the queue from holding on to the first caller's
        // activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls cannot build two queues.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequest(Request<T> request) {
        requestQueue.add(request);
    }
}
