// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads): an ad request built by its
// Builder. It carries no targeting; the stand-in never sends it anywhere.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
