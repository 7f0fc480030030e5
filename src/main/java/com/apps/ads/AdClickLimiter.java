/*
 * Gates banner, native and interstitial ads on click counts, and spaces interstitial loads apart.
 * The setters take the config's values, any of which may be null. The canShow methods and
 * canLoadInterstitial compare the stored block end and last load time with the wall clock. The
 * on*Clicked methods go through countClick, which raises a count for each kind and, at the cap,
 * writes a block end and resets the count. Keys are the kind plus Clicks or BlockedUntil, so every
 * limiter opened on these preferences shares them.
 */
package com.apps.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Click limits for banner, interstitial and native ads, set from the server's config. When a
 * kind's limit is TRUE and its cap is set, the click that brings the count to the cap blocks that
 * kind for its timer in seconds and starts the count again. Counts, block ends and the last
 * interstitial load are kept in SharedPreferences, so a new limiter still sees them.
 */
public class AdClickLimiter {

    private static final String PREFS = "AdClickLimiter";
    private static final String BANNER = "banner";
    private static final String INTERSTITIAL = "interstitial";
    private static final String NATIVE = "native";
    /**
     * Key for the time of the last interstitial load, in epoch milliseconds, written only by
     * onInterstitialLoaded.
     */
    private static final String INTERSTITIAL_LOADED = "interstitialLoaded";

    private final SharedPreferences prefs;

    /**
     * Null or FALSE turns a kind's limit off, because limits() accepts only Boolean.TRUE.
     */
    private Boolean limitBannerClicks;
    private Boolean limitInterstitialClicks;
    private Boolean limitNativeClicks;

    /**
     * A null cap turns the limit off as well. A cap of 0 or 1 blocks on the first counted click,
     * since countClick compares with >=.
     */
    private Integer bannerMaxNum;
    private Integer interstitialMaxNum;
    private Integer nativeMaxNum;

    /**
     * Block lengths in seconds. Null counts as 0, so the cap still resets the count, but the block
     * ends as it is written.
     */
    private Integer bannerTimer;
    private Integer interstitialTimer;
    private Integer nativeTimer;
    /**
     * Minimum seconds between interstitial loads, for all three kinds' sake only through
     * canLoadInterstitial; null means no wait.
     */
    private Integer loadingTimer;

    public AdClickLimiter(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setLimitBannerClicks(Boolean limitBannerClicks) {
        this.limitBannerClicks = limitBannerClicks;
    }

    public void setLimitInterstitialClicks(Boolean limitInterstitialClicks) {
        this.limitInterstitialClicks = limitInterstitialClicks;
    }

    public void setLimitNativeClicks(Boolean limitNativeClicks) {
        this.limitNativeClicks = limitNativeClicks;
    }

    public void setBannerMaxNum(Integer bannerMaxNum) {
        this.bannerMaxNum = bannerMaxNum;
    }

    public void setInterstitialMaxNum(Integer interstitialMaxNum) {
        this.interstitialMaxNum = interstitialMaxNum;
    }

    public void setNativeMaxNum(Integer nativeMaxNum) {
        this.nativeMaxNum = nativeMaxNum;
    }

    public void setBannerTimer(Integer bannerTimer) {
        this.bannerTimer = bannerTimer;
    }

    public void setInterstitialTimer(Integer interstitialTimer) {
        this.interstitialTimer = interstitialTimer;
    }

    public void setNativeTimer(Integer nativeTimer) {
        this.nativeTimer = nativeTimer;
    }

    public void setLoadingTimer(Integer loadingTimer) {
        this.loadingTimer = loadingTimer;
    }

    public boolean canShowBanner() {
        return !isBlocked(BANNER, limitBannerClicks, bannerMaxNum);
    }

    public boolean canShowNative() {
        return !isBlocked(NATIVE, limitNativeClicks, nativeMaxNum);
    }

    public boolean canShowInterstitial() {
        return !isBlocked(INTERSTITIAL, limitInterstitialClicks, interstitialMaxNum);
    }

    /**
     * False while interstitials are blocked, and until loadingTimer seconds have passed since the
     * last load that onInterstitialLoaded recorded.
     */
    public boolean canLoadInterstitial() {
        // With no load recorded the stored time is 0, so the gap is the whole epoch time and a
        // load is allowed. With loadingTimer 30 and a load at t, this is false until t + 30000 ms.
        return canShowInterstitial()
                && System.currentTimeMillis() - prefs.getLong(INTERSTITIAL_LOADED, 0) >= millis(loadingTimer);
    }

    public void onBannerClicked(View bannerView) {
        if (countClick(BANNER, limitBannerClicks, bannerMaxNum, bannerTimer)) {
            // The view is hidden only on the click that set the block; until the block ends,
            // canShowBanner reports it.
            bannerView.setVisibility(View.GONE);
        }
    }

    public void onNativeClicked(View adContainer) {
        if (countClick(NATIVE, limitNativeClicks, nativeMaxNum, nativeTimer)) {
            adContainer.setVisibility(View.GONE);
        }
    }

    public void onInterstitialClicked() {
        // There is no view to hide here; the block shows through canShowInterstitial and
        // canLoadInterstitial.
        countClick(INTERSTITIAL, limitInterstitialClicks, interstitialMaxNum, interstitialTimer);
    }

    public void onInterstitialLoaded() {
        prefs.edit().putLong(INTERSTITIAL_LOADED, System.currentTimeMillis()).apply();
    }

    private static boolean limits(Boolean limit, Integer maxNum) {
        // Boolean.TRUE.equals keeps a null flag from being unboxed into a NullPointerException.
        return Boolean.TRUE.equals(limit) && maxNum != null;
    }

    private static long millis(Integer seconds) {
        // The 1000L makes the product a long, so a large seconds value cannot overflow int; 60
        // gives 60000.
        return seconds == null ? 0 : seconds * 1000L;
    }

    private boolean isBlocked(String kind, Boolean limit, Integer maxNum) {
        // Without a limit a stored block end is ignored, so turning the limit off lifts an active
        // block at once.
        return limits(limit, maxNum)
                && System.currentTimeMillis() < prefs.getLong(kind + "BlockedUntil", 0);
    }

    /** Counts a click of that kind and returns whether it blocked the kind. */
    private boolean countClick(String kind, Boolean limit, Integer maxNum, Integer timer) {
        // Clicks made while the kind is blocked are counted too, since no block check comes first.
        if (!limits(limit, maxNum)) return false;

        // With cap 2: a stored 0 becomes 1, stays below the cap and is saved; the next click makes
        // 2, which writes now plus the timer as the block end and saves 0.
        int clicks = prefs.getInt(kind + "Clicks", 0) + 1;
        boolean blocks = clicks >= maxNum;
        SharedPreferences.Editor editor = prefs.edit();
        if (blocks) {
            editor.putLong(kind + "BlockedUntil", System.currentTimeMillis() + millis(timer));
            clicks = 0;
        }
        // The block end and the reset count go through one editor, so one apply carries both.
        editor.putInt(kind + "Clicks", clicks).apply();
        return blocks;
    }
}
