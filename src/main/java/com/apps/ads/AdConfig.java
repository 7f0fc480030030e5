/*
 * Holds the ad settings that AdsManager parses from the JSON the config server returns: ad unit
 * ids, a OneSignal app id, per-format click limits and timers, and an update package name. Gson
 * fills the fields by reflection using the @SerializedName keys. Any key missing from the JSON
 * leaves its field null. Read-only getters hand the values to AdsManager and, from there, to
 * AdClickLimiter.
 */
package com.apps.ads;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class AdConfig {

    @Expose
    @SerializedName("banner")
    private String bannerId;

    @Expose
    @SerializedName("interstitial")
    private String interstitialId;

    @Expose
    @SerializedName("native_banner")
    private String nativeBannerId;

    @Expose
    @SerializedName("rewarded")
    private String rewardedId;

    @Expose
    @SerializedName("app_open")
    private String appOpenId;

    /**
     * Read through AdsManager.getOneSignalAppId, which returns an empty string while this is null.
     */
    @Expose
    @SerializedName("onesignal_app_id")
    private String oneSignalAppId;

    /**
     * The count and timer fields are boxed, so an absent key stays null rather than 0. AdsManager
     * passes each one unchanged to the matching AdClickLimiter setter.
     */
    @Expose
    @SerializedName("bannerMaxNum")
    private Integer bannerMaxNum;

    @Expose
    @SerializedName("interstitialMaxNum")
    private Integer interstitialMaxNum;

    @Expose
    @SerializedName("nativeMaxNum")
    private Integer nativeMaxNum;

    @Expose
    @SerializedName("bannerTimer")
    private Integer bannerTimer;

    @Expose
    @SerializedName("interstitialTimer")
    private Integer interstitialTimer;

    @Expose
    @SerializedName("nativeTimer")
    private Integer nativeTimer;

    @Expose
    @SerializedName("loadingTimer")
    private Integer loadingTimer;

    /**
     * These three flags are boxed too and reach AdClickLimiter as they are, null included when the
     * key is absent.
     */
    @Expose
    @SerializedName("limitAdmobBannerClicks")
    private Boolean limitAdmobBannerClicks;

    @Expose
    @SerializedName("limitAdmobInterstitialClicks")
    private Boolean limitAdmobInterstitialClicks;

    @Expose
    @SerializedName("limitAdmobNativeClicks")
    private Boolean limitAdmobNativeClicks;

    /**
     * Used as a package name, not a URL: it is checked with getPackageInfo, launched, and appended
     * to a store "details?id=" link.
     */
    @Expose
    @SerializedName("update_link")
    private String updateLink;

    /**
     * Never called directly. Instances come only from Gson, which can use this private no-argument
     * constructor through reflection.
     */
    private AdConfig() {}

    public Boolean getLimitAdmobBannerClicks() {
        return limitAdmobBannerClicks;
    }

    public Boolean getLimitAdmobInterstitialClicks() {
        return limitAdmobInterstitialClicks;
    }

    public Boolean getLimitAdmobNativeClicks() {
        return limitAdmobNativeClicks;
    }

    public Integer getBannerMaxNum() {
        return bannerMaxNum;
    }

    public Integer getInterstitialMaxNum() {
        return interstitialMaxNum;
    }

    public Integer getNativeMaxNum() {
        return nativeMaxNum;
    }

    public Integer getBannerTimer() {
        return bannerTimer;
    }

    public Integer getInterstitialTimer() {
        return interstitialTimer;
    }

    public Integer getNativeTimer() {
        return nativeTimer;
    }

    public Integer getLoadingTimer() {
        return loadingTimer;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public String getNativeBannerId() {
        return nativeBannerId;
    }

    public String getRewardedId() {
        return rewardedId;
    }

    public String getAppOpenId() {
        return appOpenId;
    }

    public String getOneSignalAppId() {
        return oneSignalAppId;
    }

    public String getUpdateLink() { return updateLink; }

}
