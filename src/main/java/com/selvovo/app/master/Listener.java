/*
 * Single-method callback interface whose onUpdate takes no arguments and returns nothing.
 */
package com.selvovo.app.master;

public interface Listener {
    void onUpdate();
}
