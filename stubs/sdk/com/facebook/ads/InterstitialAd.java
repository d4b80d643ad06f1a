// Audience Network stand-in: an interstitial that "loads" a blank ad.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private LoadAdConfig<InterstitialAdListener> config;

    public InterstitialAd(Context context, String placementId) {}

    public LoadAdConfig<InterstitialAdListener> buildLoadAdConfig() { return new LoadAdConfig<>(); }

    /**
     * No request; always loads, unlike Audience Network.
     */
    public void loadAd(LoadAdConfig<InterstitialAdListener> config) {
        this.config = config;
        config.load(this);
    }

    public void destroy() { if (config != null) config.listener = null; }
}
