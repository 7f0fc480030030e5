// Stand-in for Facebook Audience Network's ad settings, an ad service that can't be had here.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {

    /** The ids of the devices that get test ads. */
    public static final Set<String> testDevices = new HashSet<>();

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
