/*
 * Holds no state; its static fetchAdContainer asks AdRepository for an ad of the listed types,
 * passing the caller's continuation straight through.
 */
package com.selvovo.app.master;

import androidx.lifecycle.ViewModel;

import com.selvovo.app.master.ads.model.AdContainer;
import com.selvovo.app.master.ads.model.AdObjectType;

import kotlin.coroutines.Continuation;

public final class AdContainerViewModel extends ViewModel {

    public static Object fetchAdContainer(Continuation<? super AdContainer> continuation) {
        // Native is listed before MediumRectangleBanner, and the Object result is whatever
        // loadAnyAd returns.
        return AdRepository.INSTANCE.loadAnyAd(new AdObjectType[]{
                AdObjectType.Native,
                AdObjectType.MediumRectangleBanner
        }, continuation);
    }
}
