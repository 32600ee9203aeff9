// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms.ads): events of a
// shown full-screen ad. No ad loads in this stand-in, so none is ever shown and these never fire.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
