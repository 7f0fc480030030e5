// Stand-in for AppLovin MAX's ad, part of the MAX SDK stand-in.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
