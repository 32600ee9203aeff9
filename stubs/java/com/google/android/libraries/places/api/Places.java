// Stand-in for the Google Places SDK's entry point (com.google.android.libraries.places.api.Places):
// initialize with a key, then create a client. The stand-in's client answers from its own table, so
// the key is kept but not checked.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        apiKey = key == null ? "" : key;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (apiKey == null) throw new IllegalStateException("Places must be initialized first.");
        return new PlacesClient();
    }
}
