/*
 * Shows a bottom sheet asking the user to confirm a password change, with cancel, close and
 * continue buttons, and only continue runs the caller's callback, after the sheet has been
 * dismissed. onCreateDialog builds the dialog with a custom style and clears the Material sheet
 * frame's background when the dialog shows. onStart clears the background of the fragment view's
 * parent again.
 */
package com.h2o.view

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.h2o.R

/**
 * The callback defaults to a no-op, so a sheet made without one still closes on continue but does
 * nothing else.
 */
class ChangePasswordBottomSheetDialog(
    private val onContinue: () -> Unit = {}
) : BottomSheetDialogFragment() {

    /**
     * A sheet re-created after a rotation or a process restore has lost the callback and values
     * its caller passed, so it closes before its view is made.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), R.style.MyTransparentBottomSheetDialog)
        // The sheet frame is looked up only once the dialog shows, when the fragment's view sits
        // inside it; the safe call skips the step if no frame is found.
        dialog.setOnShowListener { _ ->
            val bottomSheet = dialog
                .findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        (view?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_sheet_change_password, container, false)

        view.findViewById<Button>(R.id.button_cancel).setOnClickListener {
            dismiss()
        }

        view.findViewById<Button>(R.id.button_continue).setOnClickListener {
            // The close is requested before the callback runs, so the callback may open another
            // screen or sheet without this one still covering it.
            dismiss()
            onContinue()
        }
        view.findViewById<ImageButton>(R.id.button_close).setOnClickListener {
            dismiss()
        }

        return view
    }

    companion object {
        const val TAG = "H2O ChangePasswordBottomSheet"
    }
}
