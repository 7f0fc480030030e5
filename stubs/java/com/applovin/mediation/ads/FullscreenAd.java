// Part of the stand-in for AppLovin's MAX SDK: what its interstitial, rewarded and app open ads share.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * A load fills the ad, which is then ready; a show displays a ready ad once and the user closes
 * it. Every callback is posted to the main thread.
 */
abstract class FullscreenAd {

    private final String adUnitId;
    private final MaxAd ad;
    MaxAdListener listener;
    private boolean ready;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
        ad = () -> adUnitId;
    }

    /** A destroyed ad calls back no more. */
    private void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) callback.run();
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        post(() -> {
            // No request is made, unlike the real SDK: AppLovinSdk.fillAds alone decides whether
            // the load succeeds.
            if (AppLovinSdk.fillAds) {
                ready = true;
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, () -> "No fill");
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            post(() -> listener.onAdDisplayFailed(ad, () -> "Ad not ready"));
            return;
        }
        ready = false;
        post(() -> {
            Log.i("AppLovinSdk", "Displayed " + adUnitId);
            listener.onAdDisplayed(ad);
            onDisplayed(ad);
            // The ad is hidden in the same callback that displays it, with no user closing it,
            // unlike a real full-screen ad.
            listener.onAdHidden(ad);
        });
    }

    /** What a kind of ad does between being displayed and closed. */
    void onDisplayed(MaxAd ad) {
    }
}
