package nz.co.obretor.ondemand.model;

import android.text.SpannableStringBuilder;

import com.google.gson.annotations.SerializedName;

/**
 * Date message format
 */
public class DateMessageFormat {
    @SerializedName("interval")
    private final String interval;

    @SerializedName("format")
    public final String format;

    /**
     * Holds the parsed [min, max) bounds in seconds. They are filled on the first withinInterval
     * call and reused afterwards.
     */
    private int[] intervalSeconds;

    public DateMessageFormat(final String interval, final String format) {
        this.interval = interval;
        this.format = format;
    }

    /**
     * Checks whether the given number of seconds lies in the half-open interval, e.g. "[2d,4d)".
     *
     * @param seconds The number of seconds we should check if in the interval
     * @return true if in the interval
     */
    boolean withinInterval(final int seconds) throws Exception {
        //If we don't have an interval, then create it.
        if (this.intervalSeconds == null || this.intervalSeconds.length == 0) {
            //Split the min and max interval ....
            final String[] minMax = this.interval.trim().replaceAll("^\\[|\\]|\\(|\\)$", "").split(",");

            // The loop reads exactly two entries. An interval without a comma throws
            // ArrayIndexOutOfBoundsException.
            this.intervalSeconds = new int[minMax.length];

            for (int i = 0; i < 2; i++) {
                final int index = minMax[i].indexOf("h");

                // A mixed value is split after the "h": "1h30m" becomes "1h" (3600) plus "30m"
                // (1800), giving 5400. A plain "2h" goes to the else branch.
                if (index > 0 && index < minMax[i].length() - 1) {
                    final String hrs = minMax[i].substring(0, index + 1);
                    final String mins = minMax[i].substring(index + 1);

                    this.intervalSeconds[i] += this.convertToSeconds(hrs);
                    this.intervalSeconds[i] += this.convertToSeconds(mins);
                } else {
                    // A bare number such as "0" has no unit and counts as seconds.
                    this.intervalSeconds[i] += this.convertToSeconds(minMax[i]);

                }

            }
        }

        return this.intervalSeconds != null
                && seconds >= this.intervalSeconds[0] && seconds < this.intervalSeconds[1];
    }


    /**
     * Generates the message.
     */
    public SpannableStringBuilder format(final int seconds) {

        String localFormat = format;

        // Only one placeholder is replaced, tested in the order days, hours, minutes. Values are
        // rounded down: 190000 seconds gives 2 days.
        if (format.contains("$days")) {
            localFormat = format.replaceFirst("\\$days", Integer.toString(seconds / 86400));
        } else if (format.contains("$hours")) {
            localFormat = format.replaceFirst("\\$hours", Integer.toString(seconds / 3600));
        } else if (format.contains("$minutes")) {
            localFormat = format.replaceFirst("\\$minutes", Integer.toString(seconds / 60));
        }

        final SpannableStringBuilder message = new SpannableStringBuilder();
        message.append(localFormat);

        return message;
    }

    /**
     * Converts a single time value with an optional unit suffix (d, h or m) to seconds.
     *
     * @param time String that represents time eg: "10h", "2d"
     * @return the number of seconds
     */
    private int convertToSeconds(final String time) {
        // Unit letters are stripped before parsing, so "30m" becomes 30. A decimal such as "1.5h"
        // keeps its dot and throws NumberFormatException.
        int i = Integer.parseInt(time.replaceAll("[^0-9.]", ""));

        if (time.endsWith("d")) {
            i *= 86400;
        } else if (time.endsWith("h")) {
            i *= 3600;
        } else {
            // Any other suffix leaves the number as seconds.
            if (time.endsWith("m")) {
                i *= 60;
            }

        }

        return i;
    }
}
