/*
 * Shows a confirmation dialog that cannot be cancelled. Its header text, confirm-button background
 * and icon depend on mode, and the header for some modes shows a size. Callers use show, which
 * builds the dialog around a listener and adds it under the class's simple name as its tag.
 * Confirm calls the listener and then dismisses, while cancel only dismisses. The listener is kept
 * only as a constructor field and is never saved in arguments, so a dialog the system recreates
 * comes back through the empty constructor and closes itself in onCreate.
 */
package com.selvovo.app.master

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

class StorageConfirmationDialog(
    private val listener: ConfirmListener?,
    private val sizeBytes: Long,
    private var mode: Int
) : DialogFragment() {

    // The fragment manager rebuilds a shown dialog through this constructor after the activity is
    // recreated; the listener is gone then, so the dialog closes.
    constructor() : this(null, 0, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Closing with state loss allowed lets this run while the fragment is being restored.
        if (listener == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.storage_confirmation_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns a pair whose first and second parts are joined with a space in the header for
        // modes 0 and 2.
        val sizeCalculated = DeviceInfo.formatFileSize(sizeBytes, 1)
        // The back key and touches outside the dialog cannot close it, so the two buttons are the
        // only way out.
        dialog?.setCancelable(false)
        // A transparent window background lets the inflated layout's own shape show without the
        // default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requireView().findViewById<TextView>(ViewIds.DialogIds.confirm).setOnClickListener {
            // A recreated dialog has no listener, so confirming then only dismisses.
            listener?.onConfirm()
            dismiss()
        }
        requireView().findViewById<TextView>(ViewIds.DialogIds.cancel).setOnClickListener {
            dismiss()
        }

        when (mode) {
            0 -> {
                requireView().findViewById<TextView>(ViewIds.DialogIds.confirm)
                    .setBackgroundResource(R.drawable.button_bg)
                val header = requireView().findViewById<TextView>(ViewIds.DialogIds.header)
                header.text = getString(
                    R.string.dialog_header,
                    "${sizeCalculated.first} ${sizeCalculated.second}"
                )
                val icon = requireView().findViewById<AppCompatImageView>(ViewIds.DialogIds.icon)
                icon.setImageResource(R.drawable.storageill)
            }

            1 -> {
                requireView().findViewById<TextView>(ViewIds.DialogIds.confirm)
                    .setBackgroundResource(R.drawable.button_bg_ram)
                val header = requireView().findViewById<TextView>(ViewIds.DialogIds.header)
                // Unlike modes 0 and 2, this passes sizeBytes raw into dialog_header_apps rather
                // than a formatted size.
                header.text = getString(
                    R.string.dialog_header_apps,
                    sizeBytes
                )
                val icon = requireView().findViewById<AppCompatImageView>(ViewIds.DialogIds.icon)
                icon.setImageResource(R.drawable.chip)
            }

            2 -> {
                requireView().findViewById<TextView>(ViewIds.DialogIds.confirm)
                    .setBackgroundResource(R.drawable.button_bg_cache)
                val header = requireView().findViewById<TextView>(ViewIds.DialogIds.header)
                header.text = getString(
                    R.string.dialog_header,
                    "${sizeCalculated.first} ${sizeCalculated.second}"
                )
                val icon = requireView().findViewById<AppCompatImageView>(ViewIds.DialogIds.icon)
                icon.setImageResource(R.drawable.datacube)
            }

            // Mode 3 and unknown modes only change the icon. The header text and button background
            // keep what the layout defines.
            3 -> {
                val icon = requireView().findViewById<AppCompatImageView>(ViewIds.DialogIds.icon)
                icon.setImageResource(R.drawable.notifill)
            }

            else -> {
                val icon = requireView().findViewById<AppCompatImageView>(ViewIds.DialogIds.icon)
                icon.setImageResource(R.drawable.storageill)
            }
        }
    }

    companion object {
        internal fun show(
            activity: FragmentActivity,
            listener: ConfirmListener,
            sizeBytes: Long,
            mode: Int
        ) {
            val dialog = StorageConfirmationDialog(listener, sizeBytes, mode)
            // Set on the fragment before showing, so the dialog it creates starts out
            // non-cancelable as well.
            dialog.isCancelable = false
            dialog.show(
                activity.supportFragmentManager,
                StorageConfirmationDialog::class.java.simpleName
            )
        }
    }


}
