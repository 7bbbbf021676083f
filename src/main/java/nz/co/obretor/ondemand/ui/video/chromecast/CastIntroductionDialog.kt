package nz.co.obretor.ondemand.ui.video.chromecast

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.home.BaseActivityWithMenu

/**
 * The overlay that introduces the Cast button: a pointer under the button (at [anchorX] on the
 * screen) and a short explanation. "Got it" marks the overlay seen; a tap elsewhere only closes it.
 */
class CastIntroductionDialog(context: Context, anchorX: Int) :
    Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {

    init {
        setContentView(R.layout.dialog_cast_introduction)
        findViewById<View>(R.id.cast_intro_pointer).translationX = anchorX.toFloat()
        findViewById<View>(R.id.cast_intro_ok).setOnClickListener(CastIntroductionClickListener(this, 0))
        findViewById<View>(R.id.cast_intro_overlay).setOnClickListener(CastIntroductionClickListener(this, 1))
    }

    companion object {
        @JvmStatic
        fun onFirstButtonClicked(dialog: CastIntroductionDialog, v: View) {
            OnDemandApp.instance.preferences.isSeenCastOverlay = true
            dialog.dismiss()
        }

        @JvmStatic
        fun onSecondButtonClicked(dialog: CastIntroductionDialog, v: View) {
            dialog.dismiss()
        }

        /** The overlay is gone: its screen may offer it again. */
        @JvmStatic
        fun onDialogDismissed(dialog: CastIntroductionDialog, dialogInterface: DialogInterface) {
            (dialog.ownerActivity as? BaseActivityWithMenu)?.castIntroductionDialog = null
        }
    }
}
