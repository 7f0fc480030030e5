/*
 * Holds the drawable id used as the icon of the update dialog.
 */
package com.apps.ads;

@SuppressWarnings("unused")
public final class AdDrawables {
  public static final int dialogIcon = 2131231160;
}
