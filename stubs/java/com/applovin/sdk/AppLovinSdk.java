// Stand-in for AppLovin's MAX SDK entry point, an ad service that can't be had here.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** One per process. Its callbacks are posted to the main thread, as the real SDK's arrive later. */
public class AppLovinSdk {

    /** Whether ad loads fill; a test switches it off to make every load fail. */
    public static boolean fillAds = true;

    private static AppLovinSdk instance;

    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /** The stand-in has no mediation networks, so the provider changes nothing. */
    public void setMediationProvider(String provider) {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            // Initialization succeeds at once with no server request, unlike MAX's, and the
            // configuration carries no values.
            sdk.initialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }
}
