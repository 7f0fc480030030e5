/*
 * Drives AdClickLimiter under Robolectric, giving all three kinds the same flag, cap and timer
 * through limiter() and clicking each kind once through clickEach. Because counts and block ends
 * live in SharedPreferences, every limiter made within a test sees the clicks of the ones made
 * before it. The timing checks wait in real time.
 */
package com.apps.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The click limits, caps and timers, as configureClickLimiter hands them over. */
@RunWith(RobolectricTestRunner.class)
public class AdClickLimiterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final View banner = new View(context);
    private final View nativeAd = new View(context);

    /**
     * Sets the same flag, cap and timer for all three kinds and leaves loadingTimer unset.
     */
    private AdClickLimiter limiter(Boolean limit, Integer maxNum, Integer timer) {
        AdClickLimiter limiter = new AdClickLimiter(context);
        limiter.setLimitBannerClicks(limit);
        limiter.setLimitInterstitialClicks(limit);
        limiter.setLimitNativeClicks(limit);
        limiter.setBannerMaxNum(maxNum);
        limiter.setInterstitialMaxNum(maxNum);
        limiter.setNativeMaxNum(maxNum);
        limiter.setBannerTimer(timer);
        limiter.setInterstitialTimer(timer);
        limiter.setNativeTimer(timer);
        return limiter;
    }

    /** The limiter keeps wall-clock times, which Robolectric's clock does not move. */
    private static void pass(int millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    private void clickEach(AdClickLimiter limiter) {
        limiter.onBannerClicked(banner);
        limiter.onInterstitialClicked();
        limiter.onNativeClicked(nativeAd);
    }

    private static boolean canShowAny(AdClickLimiter limiter) {
        return limiter.canShowBanner() || limiter.canShowInterstitial() || limiter.canShowNative();
    }

    private static boolean canShowAll(AdClickLimiter limiter) {
        return limiter.canShowBanner() && limiter.canShowInterstitial() && limiter.canShowNative();
    }

    @Test
    public void theClickAtTheCapBlocksItsKindUntilTheTimerEnds() throws Exception {
        // Cap 2 and timer 1 s: the first round brings each count to 1, so nothing is blocked yet.
        AdClickLimiter limiter = limiter(true, 2, 1);
        clickEach(limiter);
        assertTrue(canShowAll(limiter));
        // The second banner click reaches the cap and blocks banners only.
        limiter.onBannerClicked(banner);
        assertFalse(limiter.canShowBanner());
        assertTrue(limiter.canShowInterstitial() && limiter.canShowNative());
        limiter.onInterstitialClicked();
        limiter.onNativeClicked(nativeAd);
        // canLoadInterstitial is false here because interstitials are blocked; the loading timer
        // is unset.
        assertFalse(canShowAny(limiter) || limiter.canLoadInterstitial());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, nativeAd.getVisibility());

        // Half a second into the 1 s block all three are still blocked; after about 1.1 s in all
        // the blocks have ended.
        pass(500);
        assertFalse(canShowAny(limiter));
        pass(600);
        assertTrue(canShowAll(limiter));
        // The count started again at the block.
        clickEach(limiter);
        assertTrue(canShowAll(limiter));
    }

    @Test
    public void countsAndBlocksStayForTheNextLimiter() {
        // Each of the first two limiters counts one click. The second sees the first's count of 1,
        // so its clicks reach cap 2, and a third limiter sees the blocks.
        clickEach(limiter(true, 2, 60));
        AdClickLimiter next = limiter(true, 2, 60);
        assertTrue(canShowAll(next));
        clickEach(next);
        assertFalse(canShowAny(limiter(true, 2, 60)));
    }

    @Test
    public void neverBlocksWithoutLimitCapOrTimer() {
        // The first three turn the limit off with a null flag, FALSE or a null cap. The last has
        // cap 1, so every click reaches it, but its null timer makes each block end as it begins.
        AdClickLimiter[] limiters = {limiter(null, null, null), limiter(false, 1, 60), limiter(true, null, 60),
                limiter(true, 1, null)};
        for (AdClickLimiter limiter : limiters) {
            clickEach(limiter);
            clickEach(limiter);
            assertTrue(canShowAll(limiter) && limiter.canLoadInterstitial());
        }
    }

    @Test
    public void interstitialLoadsWaitForTheLoadingTimer() throws Exception {
        // No limits are set, so only the 1 s loading timer governs canLoadInterstitial.
        AdClickLimiter limiter = limiter(null, null, null);
        limiter.setLoadingTimer(1);
        // Nothing has been loaded yet, so the stored time is 0 and loading is allowed.
        assertTrue(limiter.canLoadInterstitial());
        limiter.onInterstitialLoaded();
        assertFalse(limiter.canLoadInterstitial());
        pass(1100);
        assertTrue(limiter.canLoadInterstitial());

        // A null loading timer counts as 0 s, so a load just recorded does not hold back the next.
        limiter.setLoadingTimer(null);
        limiter.onInterstitialLoaded();
        assertTrue(limiter.canLoadInterstitial());
    }
}
