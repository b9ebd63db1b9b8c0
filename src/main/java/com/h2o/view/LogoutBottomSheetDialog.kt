/*
 * Shows a bottom sheet that asks the user to confirm logging out, drawn over a transparent sheet
 * so only the inflated layout is visible. Transparency is applied in two places: onCreateDialog
 * installs a show listener that clears the Material sheet container, and onStart clears the
 * background of the fragment view's parent. onCreateView inflates the layout and wires three
 * buttons, and only the logout button runs the caller's callback.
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

class LogoutBottomSheetDialog(private val onLogout: () -> Unit = {}) : BottomSheetDialogFragment() {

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
        dialog.setOnShowListener {
            // The lookup can return null, so the background is cleared only when the container is
            // found.
            val bottomSheet = dialog
                .findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The view is null when onCreateView has not produced one, and the is-check skips the call
        // then.
        val parent = view?.parent
        if (parent is View) {
            parent.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.bottom_sheet_logout, container, false)

        view.findViewById<Button>(R.id.button_cancel).setOnClickListener {
            dismiss()
        }

        view.findViewById<Button>(R.id.button_logout).setOnClickListener {
            // The sheet is dismissed first, then onLogout runs, so the callback never sees the
            // sheet still open.
            dismiss()
            onLogout()
        }

        view.findViewById<ImageButton>(R.id.button_close).setOnClickListener {
            dismiss()
        }

        return view
    }
}
