// Audience Network stand-in: initialization, which has nothing to do here.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {}

    /**
     * Empty; initializes nothing.
     */
    public static void initialize(Context context) {
    }
}
