// Stand-in for AppLovin MAX's reward, part of the MAX SDK stand-in.
package com.applovin.mediation;

public interface MaxReward {
}
