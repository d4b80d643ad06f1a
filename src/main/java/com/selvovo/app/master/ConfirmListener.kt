/*
 * A one-method callback that the dialog's owner implements to act once the user confirms.
 */
package com.selvovo.app.master

/** Told when the user confirms the clean dialog. */
interface ConfirmListener {
    fun onConfirm()
}
