/*
 * Wraps one fixed value as a ValueSupplier, and the of factory throws NullPointerException on
 * null, so a wrapper built through it returns the same non-null object from every get.
 */
package com.selvovo.app.master;

public final class InstanceProvider<T> implements ValueSupplier<T> {
    private final T instance;

    @SuppressWarnings("unchecked")
    private static final InstanceProvider<Object> NULL_PROVIDER = new InstanceProvider(null);

    private InstanceProvider(T instance) {
        this.instance = instance;
    }

    public static <T> ValueSupplier<T> of(T instance) {
        return new InstanceProvider(Preconditions.checkNotNullWithMessage(instance, "instance cannot be null"));
    }

    @Override
    public final T get() {
        return this.instance;
    }
}
