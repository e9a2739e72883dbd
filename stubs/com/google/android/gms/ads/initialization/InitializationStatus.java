// Stand-in for the Google Mobile Ads SDK: serves no ad.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
