/*
 * A ViewModel with no state or behaviour of its own.
 */
package com.selvovo.app.master;

import androidx.lifecycle.ViewModel;

public final class EmptyViewModel extends ViewModel {
}
