// Audience Network stand-in: common part of native and native banner ads.
// The ad is blank (all texts null); registered views report clicks to the listener.
package com.facebook.ads;

import android.view.View;
import java.util.List;

public abstract class NativeAdBase implements Ad {
    private LoadAdConfig<NativeAdListener> config;

    public LoadAdConfig<NativeAdListener> buildLoadAdConfig() { return new LoadAdConfig<>(); }

    public void loadAd(LoadAdConfig<NativeAdListener> config) {
        this.config = config;
        config.load(this);
    }

    public void destroy() { if (config != null) config.listener = null; }

    public String getAdHeadline() { return null; }
    public String getAdSocialContext() { return null; }
    public String getAdBodyText() { return null; }
    public String getSponsoredTranslation() { return null; }
    public String getAdCallToAction() { return null; }

    /**
     * Only click listeners are set here; the real SDK also fills the media and icon views with the
     * ad's images.
     */
    public void registerViewForInteraction(NativeAdLayout adLayout, MediaView mediaView,
                                           MediaView iconView, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                NativeAdListener l = config == null ? null : config.listener;
                if (l != null) l.onAdClicked(this);
            });
        }
    }
}
