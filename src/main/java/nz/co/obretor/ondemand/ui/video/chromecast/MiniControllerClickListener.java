/*
 * Routes clicks for the mini controller's two buttons. Action 0 calls ChromecastMiniController's
 * first-button handler, and any other value, including negatives, calls the second, each with the
 * controller and the clicked view.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import android.view.View;

public final class MiniControllerClickListener implements View.OnClickListener {
    public final int action;
    public final ChromecastMiniController controller;

    public MiniControllerClickListener(ChromecastMiniController controller, int action) {
        super();

        this.action = action;
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        switch(this.action) {
            case 0:
                ChromecastMiniController.onFirstButtonClicked(controller, v);
                return;
            default:
                ChromecastMiniController.onSecondButtonClicked(controller, v);
        }
    }
}
