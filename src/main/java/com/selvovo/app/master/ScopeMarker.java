/*
 * Empty final marker type; MemoizedProvider lets a cached ScopeMarker be overwritten.
 */
package com.selvovo.app.master;

public final class ScopeMarker {}
