// Stand-in for Google Mobile Ads' AdapterStatus (com.google.android.gms.ads.initialization): the state
// of one mediation adapter. The stand-in has no adapters, so none exists.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
}
