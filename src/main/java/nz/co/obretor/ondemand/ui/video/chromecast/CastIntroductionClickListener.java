/*
 * Routes clicks for the introduction dialog's buttons. Action 0 calls CastIntroductionDialog's
 * first-button handler and any other value calls its second, each with the dialog and the clicked
 * view.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import android.view.View;

public final class CastIntroductionClickListener implements View.OnClickListener {
    public final int action;
    public final CastIntroductionDialog dialog;

    public CastIntroductionClickListener(CastIntroductionDialog dialog, int action) {
        super();

        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch(this.action) {
            case 0:
                CastIntroductionDialog.onFirstButtonClicked(dialog, v);
                return;
            default:
                CastIntroductionDialog.onSecondButtonClicked(dialog, v);
        }
    }
}
