// Stand-in for Google Mobile Ads' initialization listener, part of the Mobile Ads stand-in.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
