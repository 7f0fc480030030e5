/*
 * Keeps only the update dialog's fixed theme resource id.
 */
package com.apps.ads;

@SuppressWarnings("unused")
public final class AdStyles {
  /**
   * Passed to the update dialog's AlertDialog.Builder as its theme resource id.
   */
  public static final int dialogTheme = 2131820544;
}
