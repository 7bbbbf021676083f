/*
 * One click listener class serves the interactive ad screen's buttons. action, fixed at
 * construction, selects the static InteractiveAdActivity handler that gets the activity and the
 * clicked view.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import android.view.View;

public final class InteractiveAdClickListener implements View.OnClickListener {
    public final int action;
    public final InteractiveAdActivity activity;

    public InteractiveAdClickListener(InteractiveAdActivity activity, int action) {
        super();

        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 0, 1 and 2 go to the first three handlers; any other value goes to the fourth.
        switch(this.action) {
            case 0:
                InteractiveAdActivity.onFirstButtonClicked(activity, v);
                return;
            case 1:
                InteractiveAdActivity.onSecondButtonClicked(activity, v);
                return;
            case 2:
                InteractiveAdActivity.onThirdButtonClicked(activity, v);
                return;
            default:
                InteractiveAdActivity.onFourthButtonClicked(activity, v);
        }
    }
}
