// Audience Network stand-in: a banner view that "loads" a blank ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private LoadAdConfig<AdListener> config;

    public AdView(Context context, String placementId, AdSize adSize) { super(context); }

    public LoadAdConfig<AdListener> buildLoadAdConfig() { return new LoadAdConfig<>(); }

    /**
     * Makes no request; always reports loaded, never onError.
     */
    public void loadAd(LoadAdConfig<AdListener> config) {
        this.config = config;
        config.load(this);
    }

    public void destroy() { if (config != null) config.listener = null; }
}
