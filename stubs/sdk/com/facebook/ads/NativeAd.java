// Audience Network stand-in: a native ad (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {
    /**
     * Arguments ignored.
     */
    public NativeAd(Context context, String placementId) {
    }
}
