/*
 * Sets up a dialog fragment from a constructor layout resource and an overridable theme. A nonzero
 * theme makes the dialog frameless and window-filling through onCreate and onCreateDialog. It also
 * wraps the layout so that a tap on the wrapper can dismiss the dialog.
 */
package com.welveza.core4.app

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import com.welveza.core4.extensions.setOnDebounceClickListener

/**
 * @param layoutResId If this View can inflate a layout by itself, pass layout resource ID here
 * optionally. No layout is used if zero is passed.
 */
abstract class BaseDialogFragment(@LayoutRes private val layoutResId: Int = 0) : DialogFragment() {

    /** resource ID of style. Don't use if zero is passed. */
    open val fullscreenTheme: Int = 0

    /**
     * This is read on each access, so a subclass override of fullscreenTheme decides full-size
     * mode, and zero keeps the default style.
     */
    private val forceFullSize: Boolean get() = fullscreenTheme != 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (forceFullSize) {
            // The style is set in onCreate, before onCreateDialog builds the dialog, so that it is
            // applied.
            setStyle(STYLE_NO_FRAME, fullscreenTheme)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            if (forceFullSize) {
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return if (layoutResId != 0) {
            if (forceFullSize) {
                // The layout is inflated into a new FrameLayout root, whose debounced click
                // dismisses the dialog only while isCancelable is true.
                FrameLayout(requireContext()).also {
                    inflater.inflate(layoutResId, it, true)
                    it.setOnDebounceClickListener {
                        if (isCancelable) {
                            dismiss()
                        }
                    }
                }
            } else {
                inflater.inflate(layoutResId, container, false)
            }
        } else {
            null
        }
    }
}
