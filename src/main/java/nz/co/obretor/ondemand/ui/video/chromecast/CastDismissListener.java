/*
 * Forwards a dialog dismissal to one of two static handlers chosen by type.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import android.content.DialogInterface;

public final class CastDismissListener implements DialogInterface.OnDismissListener {
    public final int type;
    public final Object target;

    public CastDismissListener(Object target, int type) {
        super();

        this.type = type;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Type 0 treats target as a CastControllerActivity and any other type as a
        // CastIntroductionDialog; a target of the wrong class makes the cast throw
        // ClassCastException.
        switch(this.type) {
            case 0:
                CastControllerActivity.onDialogDismissed((CastControllerActivity)this.target, dialog);
                return;
            default:
                CastIntroductionDialog.onDialogDismissed((CastIntroductionDialog)this.target, dialog);
        }
    }
}
