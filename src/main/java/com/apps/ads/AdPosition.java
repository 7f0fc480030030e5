/*
 * An immutable pair of a Gravity value and a pixel margin, fixed when it is built.
 */
package com.apps.ads;

/**
 * Where the caller wants an ad: a Gravity value and a margin in pixels. AdsManager reads both
 * fields when it lays the ad out.
 */
public class AdPosition {

    public final int gravity;
    public final int margin;

    public AdPosition(int gravity, int margin) {
        this.gravity = gravity;
        this.margin = margin;
    }
}
