/*
 * Opens a link when the attached view is clicked. onClick starts an ACTION_VIEW intent for uri via
 * the controller, then calls reportClick on the controller's ad logger when one is present.
 */
package app.player;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import nz.co.obretor.ondemand.play.ui.video.NewsVideoPlayerController;
import nz.co.obretor.ondemand.support.ads.openmeasurement.OpenMeasurementAdLogger;

public final class NewsOpenLinkListener implements View.OnClickListener {
    public final NewsVideoPlayerController controller;
    public final Uri uri;

    public NewsOpenLinkListener(Uri uri, NewsVideoPlayerController newsVideoPlayerController) {
        this.uri = uri;
        this.controller = newsVideoPlayerController;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent("android.intent.action.VIEW", this.uri);
        // The NEW_TASK flag starts the activity that handles the link in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controller.startActivity(intent);
        OpenMeasurementAdLogger openMeasurementAdLogger = controller.getAdLogger();
        if (openMeasurementAdLogger != null) {
            // Reached only once startActivity has returned.
            openMeasurementAdLogger.reportClick();
        }
    }
}
