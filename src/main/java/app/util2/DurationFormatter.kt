package app.util2

import java.util.Locale

object DurationFormatter {
    /**
     * Example: 3,725,000 ms gives "1:02:05"; 65,000 ms gives "01:05" with no hours field.
     */
    fun formatDuration(durationMillis: Int): String {
        val hours = durationMillis / (1000 * 60 * 60)
        var remaining = durationMillis - hours * (1000 * 60 * 60)
        val minutes = remaining / (1000 * 60)
        remaining -= minutes * (1000 * 60)
        val seconds = remaining / 1000

        return if (hours > 0) {
            // Locale.ENGLISH: so english number format is used, avoiding any other different number format
            String.format(Locale.ENGLISH,"%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.ENGLISH,"%02d:%02d", minutes, seconds)
        }
    }
}
