/*
 * Drives a single ad helper. initAds fetches a JSON AdConfig for this package and device, then
 * starts AppLovin MAX, builds the AdClickLimiter and runs the update check. Only the SDK callback
 * sets initialized. Until then every public ad method returns early or returns null, so initAds
 * must succeed first. After that, banner, native, interstitial and rewarded requests each check
 * the config id and, where used, the click limiter. The interstitial and rewarded listeners share
 * retryCount for their exponential backoff.
 */
package com.apps.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public final class AdsManager  {

    /**
     * Created lazily by getInstance with no locking.
     */
    private static AdsManager instance;

    private MaxInterstitialAd interstitialAd;

    private MaxAdView bannerView;

    private MaxRewardedAd rewardedAd;

    /**
     * Set to true by the rewarded listener when the SDK reports a reward.
     */
    private boolean userRewarded;

    private AdClickLimiter clickLimiter;

    /**
     * Set by showInterstitial when no ad is ready. The interstitial listener reads it on the next
     * load, shows that ad and clears the flag.
     */
    private boolean showInterstitialWhenLoaded = false;

    private MaxNativeAdLoader nativeAdLoader;
    /**
     * The native ad currently on screen. It is kept so the loader can destroy it when a newer one
     * arrives.
     */
    private MaxAd nativeAd;
    private boolean testDevicesEnabled;

    /**
     * Becomes true only inside onSdkInitialized, after the config has been fetched and AppLovin
     * has finished starting.
     */
    private boolean initialized;

    /**
     * Cache for getUniqueId, so SharedPreferences is read at most once per process.
     */
    private String uniqueId = null;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    private AdConfig config;
    /**
     * Shared by the interstitial and rewarded listeners. A failure in either lengthens the next
     * retry delay of both, and a load in either resets it.
     */
    private int retryCount;

    private AdsManager() {}

    /**
     * The explicit false matches the field default. The instance lasts as long as the static
     * field.
     */
    public static AdsManager getInstance() {
        if(instance == null) {
            instance = new AdsManager();
            instance.initialized = false;
        }

        return instance;
    }

    /**
     * Uses getPackageInfo as a presence test. A NameNotFoundException means the package is absent.
     */
    private boolean isPackageInstalled(Activity activity, String packageName)
    {
        PackageManager pm = activity.getApplicationContext().getPackageManager();
        try
        {
            pm.getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * initialized is set before the callback runs, so any ad call made inside onInitializeAction
     * passes its guard. An app open manager is created only when the app open id is non-blank.
     */
    private void onSdkInitialized(Activity activity, Runnable onInitializeAction, AppLovinSdkConfiguration sdkConfiguration)
    {
        initialized = true;

        if(config.getAppOpenId() != null && !config.getAppOpenId().trim().isEmpty())
        {
            new AppOpenManager(activity.getBaseContext(), config.getAppOpenId());
        }

        onInitializeAction.run();
    }

    /**
     * Tries the market: scheme first. If no activity can handle it, it falls back to the https
     * store page for the same package name.
     */
    private void openPlayStore(Activity activity, DialogInterface dialog, int which)
    {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ config.getUpdateLink()));
            activity.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+ config.getUpdateLink()));
            activity.startActivity(i);
        }
    }

    /**
     * Does nothing when updateLink is null or blank. If that package is installed, it launches it
     * when a launch intent exists. Otherwise it shows a dialog that cannot be cancelled, whose
     * only button opens the store.
     */
    private void launchOrPromptUpdate(Activity activity)
    {
        if(config.getUpdateLink() != null&& !config.getUpdateLink().trim().isEmpty())
        {
            if(isPackageInstalled(activity, config.getUpdateLink()))
            {
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(config.getUpdateLink());
                if (launchIntent != null)
                {
                    activity.startActivity(launchIntent);
                }
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AdStyles.dialogTheme);
                builder.setTitle("Update Required");
                builder.setMessage("This app is no longer supported, please download the new App Now & Enjoy");
                builder.setPositiveButton("Download Now", (dialog, which) -> openPlayStore(activity, dialog, which));
                builder.setIcon(AdDrawables.dialogIcon);
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    /**
     * Only clicks are acted on. Each click is reported to the limiter together with the current
     * bannerView.
     */
    private MaxAdViewAdListener createBannerListener()
    {
        return new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdLoaded(MaxAd ad) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {
                clickLimiter.onBannerClicked(bannerView);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        };
    }

    /**
     * Chains load, show, hide and reload for the current interstitialAd. It also feeds loads and
     * clicks to the limiter.
     */
    private MaxAdListener createInterstitialListener()
    {
        return new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'

                retryCount = 0;
                clickLimiter.onInterstitialLoaded();
                // Covers a showInterstitial call made before an ad was ready. The ad is shown as
                // soon as it loads.
                if(showInterstitialWhenLoaded) {
                    interstitialAd.showAd();
                    showInterstitialWhenLoaded = false;
                }
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                retryCount++;

                // The delay is 2^min(6, retryCount) seconds. The first failure waits 2 s, the
                // third 8 s, and from the sixth on it stays capped at 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow( 2 , Math.min(6, retryCount)));

                // A Handler built this way posts to the looper of the thread running this
                // callback.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        interstitialAd.loadAd();
                    }
                }, delayMillis );
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd) {}

            @Override
            public void onAdClicked(final MaxAd ad) {
                clickLimiter.onInterstitialClicked();
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                // Interstitial ad is hidden. Pre-load the next ad.
                interstitialAd.loadAd();
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {}
        };
    }

    /**
     * Synchronized so two callers cannot each create a different id. It reads the cache, then
     * SharedPreferences. If neither has an id, it saves a new random UUID. commit() writes
     * synchronously, so the id is on disk before it is returned.
     */
    private synchronized String getUniqueId(Context context) {
        if (uniqueId == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    PREF_UNIQUE_ID, Context.MODE_PRIVATE);

            uniqueId = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueId == null) {
                uniqueId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueId);
                editor.commit();
            }
        }
        return uniqueId;
    }

    /**
     * Must run after config is parsed. It copies each limit flag, count and timer into a new
     * limiter, nulls included.
     */
    private void configureClickLimiter(Activity activity)
    {
        clickLimiter = new AdClickLimiter(activity);
        clickLimiter.setLimitBannerClicks(config.getLimitAdmobBannerClicks());
        clickLimiter.setLimitInterstitialClicks(config.getLimitAdmobInterstitialClicks());
        clickLimiter.setLimitNativeClicks(config.getLimitAdmobNativeClicks());

        clickLimiter.setBannerMaxNum(config.getBannerMaxNum());
        clickLimiter.setBannerTimer(config.getBannerTimer());
        clickLimiter.setInterstitialMaxNum(config.getInterstitialMaxNum());
        clickLimiter.setLoadingTimer(config.getLoadingTimer());
        clickLimiter.setInterstitialTimer(config.getInterstitialTimer());
        clickLimiter.setNativeMaxNum(config.getNativeMaxNum());
        clickLimiter.setNativeTimer(config.getNativeTimer());
    }

    /**
     * Selects MAX mediation before initialization starts. The callback then marks the manager
     * ready.
     */
    private  void initializeSdk(final Activity activity, final Runnable onInitializeAction)
    {
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, sdkConfiguration -> onSdkInitialized(activity, onInitializeAction, sdkConfiguration));
    }

    /**
     * Returns null when the SDK is not ready, the limiter refuses, or no banner id is set.
     * Otherwise it adds a new container over the activity content, starts loading, and returns the
     * container.
     */
    public RelativeLayout createBanner(final Activity activity, AdPosition position)
    {
        Log.e("BBanner","Not Reached");

        if(!initialized) return null;

        if(!clickLimiter.canShowBanner() || config.getBannerId() == null)
            return null;

        Log.e("BBanner","Reached 1");


        // Replaces any earlier bannerView. hideBanner and the click listener act only on this
        // newest one.
        bannerView = new MaxAdView(config.getBannerId(), activity);
        bannerView.setListener(createBannerListener());

        int bannerHeight = activity.getResources().getDimensionPixelSize(AdDimens.bannerHeight);

        RelativeLayout bannerContainer = new RelativeLayout(activity);

        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // With position gravity BOTTOM and margin 10, the ad sits at the bottom of the container
        // and the container gets a 10-pixel bottom margin. With TOP, only the top margin is set.
        // Any other gravity adds no rule and no margin.
        if(position.gravity == Gravity.BOTTOM) {
            adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            containerParams.bottomMargin = position.margin;
        }
        if(position.gravity == Gravity.TOP) {
            containerParams.topMargin = position.margin;
        }

        bannerView.setLayoutParams(adLayoutParams);

        bannerContainer.addView(bannerView);

        // addContentView puts the container on top of the existing layout instead of replacing it.
        activity.addContentView(bannerContainer, containerParams);
        bannerView.loadAd();

        return bannerContainer;
    }

    /**
     * Skipped before initialization, when the limiter refuses, or when there is no interstitial
     * id.
     */
    public void loadInterstitial(Activity activity)
    {
        if(!initialized) return;

        if(!clickLimiter.canLoadInterstitial() || config.getInterstitialId() == null)
            return;

        // The old ad is destroyed before a new one is made, so only one interstitial and listener
        // stay active.
        if(interstitialAd != null) interstitialAd.destroy();
        interstitialAd = new MaxInterstitialAd(config.getInterstitialId(), activity);
        interstitialAd.setListener(createInterstitialListener());
        interstitialAd.loadAd();
    }

    /**
     * Returns the wrapper right away, before any ad arrives. The listener fills adContainer once
     * the loader delivers a view. It returns null under the same three conditions as createBanner.
     */
    public LinearLayout createNativeAd(Activity activity, AdPosition position)
    {
        if(!initialized) return null;

        if(!clickLimiter.canShowNative() || config.getNativeBannerId() == null)
            return null;

        FrameLayout adContainer = new FrameLayout(activity);

        // One params object, carrying the position gravity, is shared by the frame, the wrapper
        // and the addView call.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, position.gravity);

        adContainer.setLayoutParams(params);

        LinearLayout viewGroup = new LinearLayout(activity);
        viewGroup.setLayoutParams(params);
        viewGroup.addView(adContainer, params);

        nativeAdLoader = new MaxNativeAdLoader(config.getNativeBannerId(), activity);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                // Clean up any pre-existing native ad.
                if(nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd);
                }

                // Save ad for cleanup.
                nativeAd = ad;
                // Removing the old views first keeps one ad view in the frame after a reload.
                adContainer.removeAllViews();
                adContainer.addView(nativeAdView);
                Log.d("Native","Loaded");
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                clickLimiter.onNativeClicked(adContainer);
            }
            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                Log.d("Native","Failed Loaded: "+error.getMessage());
            }
        });

        nativeAdLoader.loadAd();

        return viewGroup;
    }

    /**
     * Unlike the other formats, this consults neither the click limiter nor a null rewarded id.
     */
    public void loadRewardedAd(Activity activity)
    {
        if(!initialized) return;

        rewardedAd = MaxRewardedAd.getInstance(config.getRewardedId(), activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {

            @Override
            public void onRewardedVideoStarted(final MaxAd maxAd) {

            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd maxAd) {}

            @Override
            public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
                userRewarded = true;
            }

            @Override
            public void onAdLoaded(final MaxAd ad) {
                retryCount = 0;
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                retryCount++;

                // Same backoff as the interstitial path, counted on the shared retryCount.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow( 2 , Math.min(6, retryCount)));

                new Handler().postDelayed(() -> {
                    rewardedAd.loadAd();
                }, delayMillis);
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {}

            @Override
            public void onAdClicked(final MaxAd ad) {}

            @Override
            public void onAdHidden(final MaxAd ad) {
                // Rewarded ad is hidden. Pre-load the next ad
                rewardedAd.loadAd();
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                rewardedAd.loadAd();
            }
        });
        rewardedAd.loadAd();
    }

    /**
     * Returns "" until a config has been parsed, and also when the config has no OneSignal id.
     */
    public String getOneSignalAppId()
    {
        String id = "";

        if(config != null && config.getOneSignalAppId() != null)
            id = config.getOneSignalAppId();

        return id;
    }

    /**
     * Does nothing when no ad is loaded or ready. It does not start a load.
     */
    public void showRewardedAd()
    {
        if(rewardedAd != null && rewardedAd.isReady())
        {
            rewardedAd.showAd();
        }
    }

    /**
     * Hides the banner and stops its refresh, but leaves it in the layout. A later createBanner
     * builds a new one.
     */
    public void hideBanner()
    {
        if(bannerView == null) return;
        bannerView.setVisibility(View.GONE);
        bannerView.stopAutoRefresh();
    }

    /**
     * Shows a ready interstitial at once. Otherwise it starts a load and sets the flag so the
     * listener shows the ad when it arrives.
     */
    public void showInterstitial(Activity activity)
    {
        if(!initialized) return;

        if(!clickLimiter.canShowInterstitial())
            return;

        if(interstitialAd != null && interstitialAd.isReady()) {
            showInterstitialWhenLoaded = false;
            interstitialAd.showAd();
        }
        else {
            loadInterstitial(activity);
            showInterstitialWhenLoaded = true;
        }
    }

    // Fetches the ad configuration, then initializes the ad SDK and the click limits.
    public void initAds(Activity activity,
                        final Runnable onInitializeAction,
                        boolean debugTestDevices,
                        String... testDevices)
    {
        // The Google Mobile Ads SDK is started with an empty completion listener. Nothing here
        // waits for it.
        MobileAds.initialize(activity,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus)
                    {

                    }
                });

        testDevicesEnabled = debugTestDevices;

        // Test devices are registered with the Facebook AdSettings only when debugTestDevices is
        // true.
        if(debugTestDevices) {
            for(String testDeviceId : testDevices)
            {
                AdSettings.addTestDevice(testDeviceId);
            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("X-Requested-With", activity.getPackageName());
        // The query adds the package name and the persisted device id to AdServer.CONFIG_URL. The
        // X-Requested-With header also carries the package name.
        client.get(AdServer.CONFIG_URL + activity.getPackageName() + "&device_id=" + getUniqueId(activity), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // new String(byte[]) decodes with the platform default charset.
                    String response = new String(responseBody);
                    Gson gson = new Gson();
                    config = gson.fromJson(response, AdConfig.class);

                    // The SDK start is requested first, then the limiter is built, then the update
                    // check runs, all on the same parsed config.
                    initializeSdk(activity, onInitializeAction);
                    configureClickLimiter(activity);
                    launchOrPromptUpdate(activity);

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request is only logged, with the same result: no SDK start and no
                // callback.
                Log.e("FETCH", error.getMessage());
            }
        });
    }
}
