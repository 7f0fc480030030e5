// Stand-in for AppLovin's SDK configuration, which the MAX SDK stand-in hands its init listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
