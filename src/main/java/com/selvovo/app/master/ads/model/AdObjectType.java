/*
 * Ad formats read by Gson, where each constant matches its SerializedName string or any listed
 * alternate, so "rect" yields MediumRectangleBanner.
 */
package com.selvovo.app.master.ads.model;

import com.google.gson.annotations.SerializedName;

public enum AdObjectType {
    @SerializedName("banner")      Banner,

    @SerializedName(value = "medium_banner", alternate = {"medium_rect", "rect_banner", "rect"})
    MediumRectangleBanner,

    @SerializedName("native")      Native,
    @SerializedName("native_banner") NativeBanner,

    @SerializedName(value = "interstitial", alternate = {"inter"})
    Interstitial
}
