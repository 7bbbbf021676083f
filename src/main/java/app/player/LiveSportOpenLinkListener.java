/*
 * Opens a stored link when a view is clicked and counts the click for ad measurement. onClick
 * starts an ACTION_VIEW intent for uri through the controller, then calls reportClick on the
 * controller's ad logger if it has one.
 */
package app.player;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import nz.co.obretor.ondemand.play.ui.video.LiveSportVideoPlayerController;
import nz.co.obretor.ondemand.support.ads.openmeasurement.OpenMeasurementAdLogger;

public final class LiveSportOpenLinkListener implements View.OnClickListener {
    public final LiveSportVideoPlayerController controller;
    public final Uri uri;

    public LiveSportOpenLinkListener(Uri uri, LiveSportVideoPlayerController liveSportVideoPlayerController) {
        this.uri = uri;
        this.controller = liveSportVideoPlayerController;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent("android.intent.action.VIEW", this.uri);
        // NEW_TASK makes the activity that handles the link start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controller.startActivity(intent);
        OpenMeasurementAdLogger openMeasurementAdLogger = controller.getAdLogger();
        if (openMeasurementAdLogger != null) {
            // The click is reported only after startActivity has returned.
            openMeasurementAdLogger.reportClick();
        }
    }
}
