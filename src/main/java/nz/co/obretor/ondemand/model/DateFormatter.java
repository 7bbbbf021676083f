package nz.co.obretor.ondemand.model;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.common.util.TimeUtils;
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedVideo;

/**
 * Contains the formatting patterns for date intervals
 */
public final class DateFormatter {
    /**
     * Both lists are scanned in insertion order and the first matching interval wins, so intervals
     * must stay ascending and must not overlap.
     */
    private final List<DateMessageFormat> expiryDateMessages = new ArrayList<>();
    private final List<DateMessageFormat> publishDateMessages = new ArrayList<>();

    public DateFormatter() {
        //Add default time left to watch formats
        this.expiryDateMessages.add(new DateMessageFormat("[0,1h)", "Final hour to watch"));
        this.expiryDateMessages.add(new DateMessageFormat("[1h,2h)", "1 hour left to watch"));
        // Hours are rounded down: 18000 seconds gives "5 hours left to watch".
        this.expiryDateMessages.add(new DateMessageFormat("[2h,1d)", "$hours hours left to watch"));
        this.expiryDateMessages.add(new DateMessageFormat("[1d,2d)", "1 day left to watch"));
        this.expiryDateMessages.add(new DateMessageFormat("[2d,4d)", "$days days left to watch"));
        // Nothing covers 28 days or more, or negative values. Those produce an empty message.
        this.expiryDateMessages.add(new DateMessageFormat("[4d,28d)", "$days days left to watch"));

        //Add default publish date formats
        this.publishDateMessages.add(new DateMessageFormat("[0,2m)", "Available in a couple of mins"));
        // Minutes are rounded down: 150 seconds gives "Available in 2 minutes".
        this.publishDateMessages.add(new DateMessageFormat("[2m,1h)", "Available in $minutes minutes"));
        this.publishDateMessages.add(new DateMessageFormat("[1h,1h30m)", "Available in 1 hour"));
        this.publishDateMessages.add(new DateMessageFormat("[1h30m,2h)", "Available in 2 hours"));
        // Nothing covers 26 hours or more. Later dates produce an empty message.
        this.publishDateMessages.add(new DateMessageFormat("[2h,26h)", "Available in $hours hours"));

    }

    /**
     * Returns a spannable string for time left to watch
     * @param video item that should be formatted
     * @return spannable string for text view
     */
    public SpannableStringBuilder formatTimeLeftToWatch(final EmbeddedVideo video) {

        SpannableStringBuilder timeLeftToWatch = new SpannableStringBuilder();

        // A video without an expiry date shows no message.
        if (video.getExpiryDate() == null) {
            return timeLeftToWatch;
        }

        // The result is compared against interval bounds that are also in seconds.
        int intervalWrapMs = TimeUtils
                .secondsBetween(OnDemandApp.getInstance().getCurrentTime(),
                        video.getExpiryDate());

        //Get the format for the seconds interval
        for (DateMessageFormat dateMessageFormat : this.expiryDateMessages) {

            // A malformed interval throws here. It is skipped and the next format is tried, so the
            // whole message does not fail.
            try {

                if (dateMessageFormat.withinInterval(intervalWrapMs)) {

                    return dateMessageFormat.format(intervalWrapMs);

                }
            } catch (Exception ignored) {
            }

        }
        // No matching interval gives an empty builder, the same as a missing expiry date.
        return timeLeftToWatch;
    }

    /**
     * Returns a spannable string with formatted publish date
     * @param video item that should be formatted
     * @return spannable string for text view
     */
    public SpannableStringBuilder formatVideoAvailableMessage(final EmbeddedVideo video) {

        SpannableStringBuilder availableMessage = new SpannableStringBuilder();

        // A video without a publish date shows no message.
        if (video.getPublishDate() == null) {
            return availableMessage;
        }

        int intervalWrapMs = TimeUtils
                .secondsBetween(OnDemandApp.getInstance().getCurrentTime(),
                        video.getPublishDate());

        //Get the format for the seconds interval
        for (DateMessageFormat dateMessageFormat : this.publishDateMessages) {

            // A format that fails to parse is skipped, so one bad entry does not stop the rest.
            try {

                if (dateMessageFormat.withinInterval(intervalWrapMs)) {

                    return dateMessageFormat.format(intervalWrapMs);

                }
            } catch (Exception ignored) {
            }

        }
        // No matching interval gives an empty builder.
        return availableMessage;
    }

}
