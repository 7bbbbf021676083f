/*
 * Converts between ISO 8601-style duration text and a whole number of seconds. parseDuration
 * matches the shared pattern, then hands each group's start and end offsets to parseDigits, which
 * returns 0 for an absent group and scales a present one by seconds per unit. formatDuration goes
 * the other way and is independent of the pattern.
 */
package app.datetime;

import util.Assertions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DurationParser {
    // ISO 8601 style duration such as "P1DT2H3M4S", matched case-insensitively
    public static final Pattern pattern = Pattern.compile("([-+]?)P(?:([-+]?[0-9]+)D)?(T(?:([-+]?[0-9]+)H)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)(?:[.,]([0-9]{0,9}))?S)?)?", Pattern.CASE_INSENSITIVE);

    /**
     * Matcher reports -1 offsets for an unmatched group, which gives 0 here; parseInt accepts the
     * sign the pattern allows, so "-2" with factor 3600 gives -7200.
     */
    public static final int parseDigits(CharSequence sequence, int index, int eIndex, int factor) {
        if (index >= 0 && eIndex >= 0) {
            String digits = sequence.subSequence(index, eIndex).toString();
            Assertions.checkRadix(10);
            return Integer.parseInt(digits, 10) * factor;
        } else {
            return 0;
        }
    }

    /**
     * Example: 3725 gives hours 1, minutes (3725-3600)/60 = 2, seconds 5, so "PT1H2M5S"; zero
     * hours or minutes are omitted but seconds always appear, so 60 gives "PT1M0S".
     */
    public static final String formatDuration(int duration, String format) {
        int hours = duration / 3600;
        int minutes = (duration - hours * 3600) / 60;
        int seconds = duration % 60;
        String formatted = "PT";
        if (hours > 0) {
            formatted = formatted + hours + "H";
        }

        if (minutes > 0) {
            formatted = formatted + minutes + "M";
        }

        return formatted + seconds + "S";
    }

    // Returns the duration in seconds, or 0 when the text is not a usable duration.
    public static final int parseDuration(String text) {
        Matcher matcher = pattern.matcher(text);
        if (matcher.matches()) {
            int timeStart = matcher.start(3);
            int timeEnd = matcher.end(3);
            // a bare "T" with no time fields after it is rejected
            if (timeStart < 0 || timeEnd != timeStart + 1 || text.charAt(timeStart) != 'T') {
                int signStart = matcher.start(1);
                int signEnd = matcher.end(1);
                // Group 1 can match empty, so the sign counts only when it is exactly one '-'
                // character.
                boolean negative = signStart >= 0 && signEnd == signStart + 1 && text.charAt(signStart) == '-';
                int daysStart = matcher.start(2);
                int daysEnd = matcher.end(2);
                int hoursStart = matcher.start(4);
                int hoursEnd = matcher.end(4);
                int minutesStart = matcher.start(5);
                int minutesEnd = matcher.end(5);
                int secondsStart = matcher.start(6);
                int secondsEnd = matcher.end(6);
                // A bare "P" reaches here with no fields and falls through to 0.
                if (daysStart >= 0 || hoursStart >= 0 || minutesStart >= 0 || secondsStart >= 0) {
                    try {
                        // Each field may carry its own sign: "P-1DT2H" gives -86400 + 7200 =
                        // -79200. Digits after '.' or ',' in group 7 are not read, so "PT1.5S"
                        // gives 1.
                        int output = parseDigits(text, daysStart, daysEnd, 86400) + parseDigits(text, hoursStart, hoursEnd, 3600) + parseDigits(text, minutesStart, minutesEnd, 60) + parseDigits(text, secondsStart, secondsEnd, 1);
                        if (negative) {
                            output *= -1;
                        }

                        return output;
                    } catch (Exception e) {
                        return 0;
                    }
                }
            }
        }

        return 0;
    }

}
