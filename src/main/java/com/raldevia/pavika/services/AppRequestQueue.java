package com.raldevia.pavika.services;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue that every request of the app goes through. A queue starts its
 * dispatcher threads when it is built and they run until it is stopped, so a queue built per
 * request left its threads, and the activity it was built on, behind for good. This queue is
 * built on the application context, so it holds no activity.
 */
public class AppRequestQueue {

    private static RequestQueue requestQueue;
    private static Context application;

    public static synchronized RequestQueue get(Context context) {
        Context app = context.getApplicationContext();
        // Another application object gets a queue of its own, and the old queue's threads stop.
        if (requestQueue == null || application != app) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(app);
            application = app;
        }
        return requestQueue;
    }
}
