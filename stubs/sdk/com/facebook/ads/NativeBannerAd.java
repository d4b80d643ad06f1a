// Audience Network stand-in: a native banner ad (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase {
    /**
     * Both arguments are ignored; the real ad loads content for its placement.
     */
    public NativeBannerAd(Context context, String placementId) {
    }
}
