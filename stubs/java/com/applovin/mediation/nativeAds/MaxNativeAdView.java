// Stand-in for AppLovin MAX's native ad view, part of the MAX SDK stand-in.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/** A plain coloured placeholder where the native ad's assets would be. */
public class MaxNativeAdView extends FrameLayout {

    MaxNativeAdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x43, 0xA0, 0x47));
        setMinimumHeight(200);
    }
}
