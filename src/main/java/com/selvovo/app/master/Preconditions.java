/*
 * Static null and presence checks; the two checkNotNull variants return their argument so they can
 * be used inline.
 */
package com.selvovo.app.master;

import java.util.Objects;

public final class Preconditions {
    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }

    public static <T> T checkNotNullWithMessage(T reference, String errorMessage) {
        return Objects.requireNonNull(reference, errorMessage);
    }

    public static <T> void checkIsSet(T reference, Class<T> type) {
        // type only supplies the message text, so passing String.class yields "java.lang.String
        // must be set".
        if (reference == null)
            throw new IllegalStateException(type.getCanonicalName() + " must be set");
    }
}
