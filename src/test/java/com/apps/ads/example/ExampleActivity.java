/*
 * Shows the order an app follows: initAds first, then, in the callback run once a usable config is
 * in, create and place the ads and start the full-screen loads. A malformed or missing config
 * means the callback never runs.
 */
package com.apps.ads.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.apps.ads.AdPosition;
import com.apps.ads.AdsManager;

/** The example app: what an app's Activity does with the library. */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsManager ads = AdsManager.getInstance();
        ads.initAds(this, () -> {
            // The banner's return value is only logged here, so createBanner itself must attach it
            // to the activity.
            RelativeLayout banner = ads.createBanner(this, new AdPosition(Gravity.BOTTOM, 24));
            LinearLayout nativeAd = ads.createNativeAd(this, new AdPosition(Gravity.TOP, 0));
            // createNativeAd may return null, as it does without a config, so only a real wrapper
            // is added, with the layout params the library set on it.
            if (nativeAd != null) {
                addContentView(nativeAd, nativeAd.getLayoutParams());
            }
            ads.loadInterstitial(this);
            ads.loadRewardedAd(this);
            Log.i("Example", "Placed banner: " + (banner != null) + ", native ad: " + (nativeAd != null)
                    + ", OneSignal app id: " + ads.getOneSignalAppId());
        }, false);
    }
}
