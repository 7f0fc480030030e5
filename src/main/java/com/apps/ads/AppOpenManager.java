package com.apps.ads;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;

/** Loads an app open ad and shows it when the app comes to the foreground. */
public class AppOpenManager implements LifecycleObserver, MaxAdListener {

    private Context context;
    private MaxAppOpenAd appOpenAd;
    private String adUnitId;
    private boolean adLoaded;

    public AppOpenManager(Context context, String id) {
        // Registering with the process lifecycle makes onStart fire when the whole app returns to
        // the foreground, not once per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        Log.d("MSG","Start Loading");
        this.context = context;
        this.adUnitId = id;
        appOpenAd = new MaxAppOpenAd(id, context);
        appOpenAd.setListener(this);
        // Loading starts at once so an ad can be ready early. The first successful load is shown
        // immediately by onAdLoaded.
        appOpenAd.loadAd();
        Log.d("MSG","Finish Loading");
    }

    /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Show the ad (if available) when the app moves to foreground.
        Log.d("MSG","AdunitStart: "+adUnitId);
        showAdIfReady();
    }

    private void showAdIfReady() {
        Log.d("MSG","showAdIfReady");

        // Don't show the ad if the SDK hasn't initialized yet.
        if (appOpenAd == null
                || !AppLovinSdk.getInstance(context).isInitialized()) {
            return;
        }
        Log.d("MSG","showAdIfReady started");

        // If the ad is loaded, show it
        if (appOpenAd.isReady()) {
            Log.d("MSG","showAdIfReady Showed");

            appOpenAd.showAd(adUnitId);

        } else {
            Log.d("MSG","showAdIfReady Start Loading");
            // After the first ad, a load started here is not shown when it completes. It waits for
            // the next foreground.
            appOpenAd.loadAd();
        }
    }


    @Override
    public void onAdLoaded(MaxAd maxAd)
    {
        Log.d("MSG","Ad loaded: "+maxAd.getAdUnitId());

        // Only the first loaded ad is shown right away.
        if (!adLoaded)
        {
            showAdIfReady();
        }

        // Set after the check, so only the very first load triggers an immediate show.
        adLoaded = true;
    }

    @Override
    public void onAdLoadFailed(String failedAdUnitId, MaxError maxError) {
        Log.e("Error","Ad Failed to load: "+maxError.getMessage());
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        // Reload after each display so an ad is cached for the next foreground.
        appOpenAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        appOpenAd.loadAd();
    }

}
