package com.selvovo.app.master;

public final class ConstantSwitchMap {
    /**
     * Sized by Kind count; only the MATCHED slot is non-zero.
     */
    public static final int[] SWITCH_MAP = new int[IntEnums.Kind.values().length];

    static {
        // Kind constants are 1-based ordinals
        SWITCH_MAP[IntEnums.Kind.MATCHED - 1] = 1;
    }
}
