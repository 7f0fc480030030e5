/*
 * Holds a dimension resource id that AdsManager turns into a banner height.
 */
package com.apps.ads;

@SuppressWarnings("unused")
public final class AdDimens {
  /**
   * Read with getDimensionPixelSize when the banner container is sized.
   */
  public static final int bannerHeight = 2131165320;
}
