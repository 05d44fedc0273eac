// Stand-in for Google Mobile Ads' InitializationStatus (ad service, not rebuilt): handed to the
// completion listener; nothing reads it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
