package com.selvovo.app.master;

public final class MediaTypeSwitchMap {
    /**
     * Ordinal-indexed: IMAGE gives 1, VIDEO 2, any other value 0.
     */
    public static final int[] $SwitchMap$com$gratis$app$master$MediaType = new int[MediaType.values().length];

    static {
        $SwitchMap$com$gratis$app$master$MediaType[MediaType.IMAGE.ordinal()] = 1;
        $SwitchMap$com$gratis$app$master$MediaType[MediaType.VIDEO.ordinal()] = 2;
    }
}
