// Stand-in for AppLovin MAX's banner view, part of the MAX SDK stand-in.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

/** A load fills the view with a plain coloured placeholder; a tap on it is an ad click. */
public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final MaxAd ad;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        ad = () -> adUnitId;
        setOnClickListener(view -> listener.onAdClicked(ad));
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Whether the load fills rests only on the static fillAds switch, with no ad request
            // made as the MAX SDK makes one.
            if (AppLovinSdk.fillAds) {
                setBackgroundColor(Color.rgb(0xFF, 0xB3, 0x00));
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, () -> "No fill");
            }
        });
    }

    /** The stand-in never refreshes a banner, so there is nothing to stop. */
    public void stopAutoRefresh() {
    }
}
