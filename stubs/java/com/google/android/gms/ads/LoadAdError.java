// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads): why an ad request
// failed. In this stand-in every request fails, so every load ends with one of these.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }

    /** The error a request for the given ad unit gets here: there is no ad server to answer it. */
    public static LoadAdError noAdFor(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError("Invalid request: the ad unit id is empty.");
        }
        return new LoadAdError("No fill: no ad server answers in this build (unit " + adUnitId + ").");
    }
}
