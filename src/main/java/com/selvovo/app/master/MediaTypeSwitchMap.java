/*
 * Lookup table indexed by FileType ordinal that maps IMAGE to 1 and VIDEO to 2, while every other
 * constant reads 0.
 */
package com.selvovo.app.master;

public final class MediaTypeSwitchMap {
    public static final int[] $SwitchMap$com$gratis$app$master$MediaType = new int[FileType.values().length];

    static {
        $SwitchMap$com$gratis$app$master$MediaType[FileType.IMAGE.ordinal()] = 1;
        $SwitchMap$com$gratis$app$master$MediaType[FileType.VIDEO.ordinal()] = 2;
    }
}
