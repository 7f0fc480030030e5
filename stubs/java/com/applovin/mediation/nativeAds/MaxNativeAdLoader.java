// Stand-in for AppLovin MAX's native ad loader, part of the MAX SDK stand-in.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinSdk;

/** A load hands the listener a new native ad view; a tap on that view is an ad click. */
public class MaxNativeAdLoader {

    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!AppLovinSdk.fillAds) {
                listener.onNativeAdLoadFailed(adUnitId, () -> "No fill");
                return;
            }
            NativeAd ad = new NativeAd(adUnitId, new MaxNativeAdView(context));
            ad.view.setOnClickListener(view -> listener.onNativeAdClicked(ad));
            listener.onNativeAdLoaded(ad.view, ad);
        });
    }

    /** Releases the ad: its view leaves the screen. */
    public void destroy(MaxAd ad) {
        // Only the view is detached here, while MAX's destroy also releases the ad's resources.
        MaxNativeAdView view = ((NativeAd) ad).view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static final class NativeAd implements MaxAd {

        private final String adUnitId;
        private final MaxNativeAdView view;

        NativeAd(String adUnitId, MaxNativeAdView view) {
            this.adUnitId = adUnitId;
            this.view = view;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }
    }
}
