/*
 * Runs ExampleActivity end to end under Robolectric against ConfigServer, which serves the JSON
 * written into a temporary directory. Private AdsManager state is read by reflection. Before each
 * test, setUp clears the singleton and rewrites the config from the example under stubs/configs;
 * tests then edit it by string replacement. startExample builds the activity and pumps the main
 * looper until AdsManager's initialized field is true. Displays are counted from the AppLovinSdk
 * log lines that the stub full-screen ads write, and AppLovinSdk.fillAds decides whether stub
 * loads succeed.
 */
package com.apps.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.apps.ads.example.ExampleActivity;
import com.facebook.ads.AdSettings;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Each ad feature, through the example app against the stub config server. With
 * -Drobolectric.logging=stdout it prints what the example placed and showed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleAppTest {

    /**
     * Replaces the example config's empty update_link, so the update path runs.
     */
    private static final String UPDATE = "\"update_link\": \"com.example.next\"";

    private static HttpServer server;
    private static Path config;

    @BeforeClass
    public static void startConfigServer() throws Exception {
        // Each test rewrites this file before starting the example, so what the server answers
        // follows the test.
        config = Files.createTempDirectory("configs").resolve("com.apps.ads.json");
        // Port 0 lets the system pick a free port, which the next line reads back from the
        // server's address.
        server = ConfigServer.start(config.getParent(), 0);
        // This must run before AdServer is first initialised, since CONFIG_URL reads the property
        // only once.
        System.setProperty("ads.server", "http://localhost:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopConfigServer() {
        server.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps static fields between tests.
        field("instance").set(null, null);
        // Stub full-screen loads succeed unless a test turns this off.
        AppLovinSdk.fillAds = true;
        writeConfig(exampleConfig());
        // androidx.startup starts the real ProcessLifecycleOwner with the process.
        ProcessLifecycleOwner.get();
    }

    private static String exampleConfig() throws Exception {
        // The path is relative to the working directory, so the tests are run from the project
        // root.
        return Files.readString(Paths.get("stubs/configs/com.apps.ads.json"));
    }

    private static void writeConfig(String json) throws Exception {
        Files.writeString(config, json);
    }

    private static Field field(String name) throws Exception {
        Field field = AdsManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(String name) {
        try {
            // Reads a private field of the current AdsManager by name. The cast to T is unchecked,
            // so a wrong type fails only where the result is used.
            return (T) field(name).get(AdsManager.getInstance());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Runs every task already due on the main looper; delayed tasks wait for idleFor.
        shadowOf(getMainLooper()).idle();
    }

    /** The config's answer comes on another thread, then through the main looper. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s, before giving up without failing. The final idle
        // runs anything that arrived after the last check.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    private static ActivityController<ExampleActivity> startExample() throws InterruptedException {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Returns once AdsManager's private initialized field reads true, or when the wait runs
        // out.
        idleUntil(() -> ExampleAppTest.<Boolean>get("initialized"));
        return controller;
    }

    private static long displays(String adUnitId) {
        // Counts the log entries the stub writes on each display, so the count adds up over the
        // whole test.
        return ShadowLog.getLogsForTag("AppLovinSdk").stream()
                .filter(log -> log.msg.equals("Displayed " + adUnitId)).count();
    }

    @Test
    public void configStartsTheSdkAndRunsTheAppsAction() throws Exception {
        Activity activity = startExample().get();

        assertTrue(AppLovinSdk.getInstance(activity).isInitialized());
        assertTrue(get("bannerView") != null && get("nativeAd") != null);
        assertEquals(36, activity.getSharedPreferences("PREF_UNIQUE_ID", 0).getString("PREF_UNIQUE_ID", "").length());

        // A second initAds with a test device id must register that id with Facebook's AdSettings.
        AdsManager.getInstance().initAds(activity, () -> {}, true, "test-device");
        assertTrue(AdSettings.testDevices.contains("test-device"));
    }

    @Test
    public void failedFetchOrMalformedBodyStartsNothing() throws Exception {
        // With no config file the fetch fails, so the test waits for a FETCH log entry instead of
        // initialisation.
        Files.delete(config);
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idleUntil(() -> !ShadowLog.getLogsForTag("FETCH").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("FETCH").isEmpty());
        // With no config, each call must do nothing or return null, and the OneSignal id falls
        // back to an empty string.
        assertNull(AdsManager.getInstance().createBanner(activity, new AdPosition(0, 0)));
        AdsManager.getInstance().hideBanner();
        AdsManager.getInstance().loadRewardedAd(activity);
        AdsManager.getInstance().showRewardedAd();
        assertEquals("", AdsManager.getInstance().getOneSignalAppId());

        // Truncated JSON: initAds must leave config null and never run the callback, which would
        // throw.
        writeConfig("{\"banner\": ");
        AdsManager.getInstance().initAds(activity, () -> { throw new AssertionError("started"); }, false);
        // A condition that is never true makes the wait run its full 5 s or so, giving the fetch
        // time to end.
        idleUntil(() -> false);
        assertNull(get("config"));
        assertNull(AdsManager.getInstance().createNativeAd(activity, new AdPosition(0, 0)));
    }

    @Test
    public void updateLinkLaunchesTheInstalledAppOrAsksForTheUpdate() throws Exception {
        writeConfig(exampleConfig().replace("\"update_link\": \"\"", UPDATE));
        Activity activity = startExample().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update Required", shadowOf(dialog).getTitle());
        assertEquals(AdDrawables.dialogIcon, shadowOf(dialog).getIconId());
        assertFalse(shadowOf(dialog).isCancelable());
        View download = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Robolectric does not yet check for a handler, so the market intent is recorded as
        // started.
        download.performClick();
        idle();
        assertEquals("market://details?id=com.example.next", shadowOf(activity).getNextStartedActivity().getDataString());

        // Where nothing handles market links, the store's web page opens.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.next"));
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // With activity checks on, only this web intent has a handler, so the market intent cannot
        // start.
        packages.addResolveInfoForIntent(web, new ResolveInfo());
        download.performClick();
        idle();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // Once that app is installed, it is launched instead.
        PackageInfo next = new PackageInfo();
        next.packageName = "com.example.next";
        packages.installPackage(next);
        ComponentName main = new ComponentName("com.example.next", "com.example.next.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        // setUp clears the singleton and rewrites the config, so the next line restores the update
        // link it overwrote; the package manager's state set above stays.
        setUp();
        writeConfig(exampleConfig().replace("\"update_link\": \"\"", UPDATE));
        startExample();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void bannerSitsAtTheBottomAndHides() throws Exception {
        Activity activity = startExample().get();

        MaxAdView banner = get("bannerView");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // The banner's height comes from the library's bannerHeight dimension, not from its
        // content.
        assertEquals(activity.getResources().getDimensionPixelSize(AdDimens.bannerHeight), params.height);
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        // The 24 px from the example's AdPosition sits on the banner's parent as a bottom margin.
        assertEquals(24, ((ViewGroup.MarginLayoutParams) ((View) banner.getParent()).getLayoutParams()).bottomMargin);

        AdsManager.getInstance().hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialShowsWhenLoadedRetriesAndReloads() throws Exception {
        // The example loaded one already; without the loading wait another may load at once.
        writeConfig(exampleConfig().replace("\"loadingTimer\": 30", "\"loadingTimer\": 0"));
        Activity activity = startExample().get();
        AdsManager ads = AdsManager.getInstance();
        // Dropping the loaded ad sends showInterstitial down its no-ad-ready path.
        field("interstitialAd").set(ads, null);

        // No ad ready: one is loaded and shown when it loads, then the next is loaded.
        ads.showInterstitial(activity);
        idle();
        assertEquals(1, displays("example-interstitial"));
        ads.showInterstitial(activity);
        idle();
        // The second show finds an ad loaded after the first display, so a reload followed it.
        assertEquals(2, displays("example-interstitial"));

        // A failed load is tried again after 2 s.
        AppLovinSdk.fillAds = false;
        ads.loadInterstitial(activity);
        idle();
        AppLovinSdk.fillAds = true;
        // The retry must fill this same ad object for the last assertion to pass.
        MaxInterstitialAd ad = get("interstitialAd");
        // At 1999 ms the retry is still pending; one more millisecond reaches the 2 s delay, and
        // the retried load posts its fill.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(ad.isReady());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(ad.isReady());
    }

    @Test
    public void nativeAdFillsItsWrapperAndReplacesThePrevious() throws Exception {
        Activity activity = startExample().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 1 of the content view is the native ad that the example added with addContentView.
        // Its wrapper's first child is the container, whose first child is the ad view.
        View exampleAd = ((ViewGroup) ((ViewGroup) content.getChildAt(1)).getChildAt(0)).getChildAt(0);
        assertTrue(exampleAd instanceof MaxNativeAdView);

        ViewGroup wrapper = AdsManager.getInstance().createNativeAd(activity, new AdPosition(Gravity.BOTTOM, 0));
        ViewGroup container = (ViewGroup) wrapper.getChildAt(0);
        // The container starts empty and is filled only when the main looper runs the load.
        assertEquals(0, container.getChildCount());
        idle();
        assertTrue(container.getChildAt(0) instanceof MaxNativeAdView);
        // Creating the second native ad detached the example's ad view from its container.
        assertNull(exampleAd.getParent());
    }

    @Test
    public void rewardedAdRewardsTheUserAndReloads() throws Exception {
        startExample();

        AdsManager.getInstance().showRewardedAd();
        idle();
        assertTrue(ExampleAppTest.<Boolean>get("userRewarded"));
        assertEquals(1, displays("example-rewarded"));
        // The ad is ready again after its display, so a new load followed it.
        assertTrue(ExampleAppTest.<MaxRewardedAd>get("rewardedAd").isReady());
    }

    @Test
    public void appOpenAdShowsOnFirstLoadAndBackInTheForeground() throws Exception {
        ActivityController<ExampleActivity> controller = startExample();
        // The first display comes from the example's start, when the app first comes to the
        // foreground.
        assertEquals(1, displays("example-app-open"));

        // Stopping the only activity sends the process lifecycle ON_STOP and starting it again
        // sends ON_START, which must show the app open ad a second time.
        controller.pause().stop();
        idle();
        controller.start().resume();
        idle();
        assertEquals(2, displays("example-app-open"));
    }

    @Test
    public void oneSignalIdIsTheConfigsOrEmpty() throws Exception {
        startExample();
        assertEquals("example-onesignal-app-id", AdsManager.getInstance().getOneSignalAppId());

        setUp();
        // An empty config object has no OneSignal id, so the getter gives an empty string.
        writeConfig("{}");
        startExample();
        assertEquals("", AdsManager.getInstance().getOneSignalAppId());
    }

    @Test
    public void bannerClicksAtTheCapHideItAndBlockTheNext() throws Exception {
        Activity activity = startExample().get();
        MaxAdView banner = get("bannerView");

        // The third click reaches the example config's banner cap, hides the banner and makes
        // createBanner return null while the block lasts.
        banner.performClick();
        banner.performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(AdsManager.getInstance().createBanner(activity, new AdPosition(0, 0)));
    }
}
