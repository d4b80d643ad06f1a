/*
 * Adds nothing to Supplier; InstanceProvider.of returns this narrower type.
 */
package com.selvovo.app.master;

public interface ValueSupplier<T> extends Supplier<T> { }
