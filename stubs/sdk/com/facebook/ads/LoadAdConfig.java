// Audience Network stand-in: load settings (just the listener), built by chaining on itself.
// load() makes no request; it posts onAdLoaded to the main thread if the listener is still set.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public final class LoadAdConfig<L extends AdListener> {
    L listener;

    public LoadAdConfig<L> withAdListener(L listener) {
        this.listener = listener;
        return this;
    }

    public LoadAdConfig<L> build() { return this; }

    /**
     * Posts onAdLoaded on main looper; the real SDK fetches ads.
     */
    void load(Ad ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            L l = listener;
            if (l != null) l.onAdLoaded(ad);
        });
    }
}
