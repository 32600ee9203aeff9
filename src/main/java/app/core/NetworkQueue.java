/*
 * Lazily builds and starts one shared Volley request queue for the whole process, so every caller
 * of getInstance gets the same queue.
 */
package app.core;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley request queue, made and started on first use: HttpURLConnection transport,
 * disk cache in the app's cache folder (what Volley.newRequestQueue builds on API 9+, without its
 * branch for the old Apache HTTP client, which newer platforms lack).
 */
public final class NetworkQueue {

    private static RequestQueue queue;

    private NetworkQueue() {
    }

    /**
     * Synchronized so that two first calls at the same moment cannot build two queues.
     */
    public static synchronized RequestQueue getInstance(Context context) {
        if (queue == null) {
            File cache = new File(context.getApplicationContext().getCacheDir(), "volley");
            queue = new RequestQueue(new DiskBasedCache(cache), new BasicNetwork(new HurlStack()));
            // start launches Volley's cache and network dispatcher threads; without it, requests
            // added to the queue would never run.
            queue.start();
        }
        return queue;
    }
}
