/*
 * Wraps a Supplier so that its first successful result is cached and returned to every later
 * caller, using double-checked locking over volatile fields. get fills the cache under the lock
 * and then drops the wrapped supplier.
 */
package com.selvovo.app.master;

public final class MemoizedProvider<T> implements Supplier<T> {
    private volatile Supplier<T> provider;
    /**
     * The private sentinel lets a null result still be cached and told apart from a value not yet
     * computed.
     */
    private volatile Object cachedValue = UNINITIALIZED;

    private static final Object UNINITIALIZED = new Object();

    private MemoizedProvider(Supplier<T> supplier) {
        assert supplier != null;
        this.provider = supplier;
    }

    public static <P extends Supplier<T>, T> Supplier<T> memoize(P provider) {
        Preconditions.checkNotNull(provider);
        // A supplier that is already memoized is returned as is, so memoizing twice adds no second
        // cache layer.
        return provider instanceof MemoizedProvider ? provider : new MemoizedProvider(provider);
    }

    @Override
    public final T get() {
        T memoized = (T) this.cachedValue;
        if (memoized == UNINITIALIZED) {
            synchronized (this) {
                memoized = (T) this.cachedValue;
                // This check is repeated under the lock because another thread may have stored a
                // value after the first read.
                if (memoized == UNINITIALIZED) {
                    // If this throws, nothing is stored and provider is kept, so the next get
                    // tries again.
                    memoized = this.provider.get();
                    // If provider.get re-entered this get on the same thread, the inner call may
                    // already have stored a value, so it is read again here.
                    T existing = (T) this.cachedValue;
                    boolean notInitializedMarkerOrScoped = (existing != UNINITIALIZED && existing instanceof ScopeMarker) || existing == UNINITIALIZED;
                    // A value stored by that re-entry may be replaced only if it is a ScopeMarker,
                    // and otherwise it must be the identical object or get throws.
                    if (!notInitializedMarkerOrScoped && existing != memoized) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                                + existing + " & " + memoized + ". This is likely due to a circular dependency.");
                    } else {
                        this.cachedValue = memoized;
                        // Clearing provider releases the supplier, which is never needed again
                        // once cachedValue is no longer the sentinel.
                        this.provider = null;
                    }
                }
            }
        }
        return memoized;
    }
}
