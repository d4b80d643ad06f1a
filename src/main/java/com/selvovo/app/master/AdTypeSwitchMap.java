/*
 * Builds a lookup table indexed by AdObjectType ordinal that maps Native to 1 and
 * MediumRectangleBanner to 2, while every other constant reads 0.
 */
package com.selvovo.app.master;

import com.selvovo.app.master.ads.model.AdObjectType;

public final class AdTypeSwitchMap {
    public static final int[] $SwitchMap$com$gratis$app$master$ads$model$AdObjectType = new int[AdObjectType.values().length];

    static {
        $SwitchMap$com$gratis$app$master$ads$model$AdObjectType[AdObjectType.Native.ordinal()] = 1;
        $SwitchMap$com$gratis$app$master$ads$model$AdObjectType[AdObjectType.MediumRectangleBanner.ordinal()] = 2;
    }
}
