/*
 * Lazily creates a single process-wide Volley queue, with a disk cache in a volley folder under
 * the app's cache directory. getInstance is synchronized, so concurrent first calls build only one
 * queue, and add hands requests to that queue.
 */
package app.core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley request queue, over HttpURLConnection (what Volley.newRequestQueue builds on
 * API 9+, without loading Volley's Apache HttpClient path).
 */
public class RequestQueueManager {
    public static RequestQueueManager instance;
    public final RequestQueue queue;

    public RequestQueueManager(Context context) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        this.queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        // Starts the queue's dispatcher threads straight away, so the queue is live as soon as the
        // constructor returns.
        this.queue.start();
    }

    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }
}
