package com.garteno.barometerplus;

import app.core.HistoryFixtures;

/**
 * The app as every test starts it (robolectric.properties): the database singletons that static
 * fields keep from an earlier test's application are closed first, so this application's stores
 * open the files in its own data directory.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            HistoryFixtures.closeStores();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
