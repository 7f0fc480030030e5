// Stand-in for Google Mobile Ads' initialization status, part of the Mobile Ads stand-in.
package com.google.android.gms.ads.initialization;

/**
 * Has no methods here, unlike the Google Mobile Ads interface, which offers getAdapterStatusMap.
 */
public interface InitializationStatus {
}
