/*
 * One click listener class serves several controls on the cast controller screen. action, fixed at
 * construction, picks which static CastControllerActivity handler receives the activity and the
 * clicked view.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import android.view.View;

public final class CastControllerClickListener implements View.OnClickListener {
    public final int action;
    public final CastControllerActivity activity;

    public CastControllerClickListener(CastControllerActivity activity, int action) {
        super();

        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Actions 0 to 3 map to the first to fourth handlers; any other value, including
        // negatives, goes to the fifth.
        switch(this.action) {
            case 0:
                CastControllerActivity.onFirstControlClicked(activity, v);
                return;
            case 1:
                CastControllerActivity.onSecondControlClicked(activity, v);
                return;
            case 2:
                CastControllerActivity.onThirdControlClicked(activity, v);
                return;
            case 3:
                CastControllerActivity.onFourthControlClicked(activity, v);
                return;
            default:
                CastControllerActivity.onFifthControlClicked(activity, v);
        }
    }
}
