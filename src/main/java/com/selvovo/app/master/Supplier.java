/*
 * Generic single-method source of a value, extended by ValueSupplier and implemented by
 * MemoizedProvider.
 */
package com.selvovo.app.master;

public interface Supplier<T> { T get(); }
