// AppsFlyer stand-in: keeps the dev key and listener; start() reports that
// no conversion data is available here.
package com.appsflyer;

import android.content.Context;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener listener;

    private AppsFlyerLib() {}

    public static AppsFlyerLib getInstance() { return INSTANCE; }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        // Unlike AppsFlyer, which contacts its servers, always reports failure at once.
        if (listener != null) listener.onConversionDataFail("No conversion data available (stand-in SDK)");
    }
}
