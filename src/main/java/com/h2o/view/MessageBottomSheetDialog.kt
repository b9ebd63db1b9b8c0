/*
 * Shows a two-choice message sheet whose title, message and button labels the caller can override,
 * over a transparent sheet. onCreateDialog and onStart clear the backgrounds of the Material sheet
 * container and of the view's parent. onCreateView inflates R.layout.bottom_sheet_change_password,
 * replaces only the texts that were passed, and wires the buttons. Only the continue button runs
 * onContinue, after dismissing. With no arguments the sheet keeps the layout's own texts, and
 * continue does nothing beyond closing.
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
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.h2o.R

class MessageBottomSheetDialog(
    private val onContinue: () -> Unit = {},
    private val title: String? = null,
    private val message: String? = null,
    private val negativeButtonText: String? = null,
    private val positiveButtonText: String? = null
) : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "H2O MessageBottomSheetDialog"
    }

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
            val bottomSheet = dialog
                .findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        val parent = view?.parent
        if (parent is View) {
            parent.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.bottom_sheet_change_password, container, false)

        // Each null text leaves the layout's text as it is, so passing only a title keeps the
        // default message and both button labels.
        title?.let {
            view.findViewById<TextView>(R.id.tvTitle).text = it
        }
        message?.let {
            view.findViewById<TextView>(R.id.tvMessage).text = it
        }
        // The cancel button is looked up again below to attach its listener, so both lookups must
        // use the same id.
        negativeButtonText?.let {
            view.findViewById<Button>(R.id.button_cancel).text = it
        }
        positiveButtonText?.let {
            view.findViewById<Button>(R.id.button_continue).text = it
        }

        view.findViewById<Button>(R.id.button_cancel).setOnClickListener {
            dismiss()
        }

        // Dismissal comes before onContinue, so the callback runs with the sheet already closing.
        view.findViewById<Button>(R.id.button_continue).setOnClickListener {
            dismiss()
            onContinue()
        }

        // The close icon and cancel both only dismiss, and neither runs onContinue.
        view.findViewById<ImageButton>(R.id.button_close).setOnClickListener {
            dismiss()
        }

        return view
    }
}
