// Stand-in for AppLovin MAX's app open ad, part of the MAX SDK stand-in.
package com.applovin.mediation.ads;

import android.content.Context;

public class MaxAppOpenAd extends FullscreenAd {

    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId);
    }

    public void showAd(String placement) {
        // The placement name, which MAX ties the shown ad's events to, is ignored here.
        showAd();
    }
}
