/*
 * Formats seconds remaining as hours and minutes, as minutes, or as seconds, depending on how
 * large the value is.
 */
package nz.co.obretor.ondemand.ui.viewadapters.shows

import com.welveza.core4.extensions.floor

/**
 * formats resume time string
 */
object SmartWatchTabletResumeFormat: (Any?) -> CharSequence {
    override fun invoke(resumeTimeSeconds: Any?): CharSequence {
        // A null or non-numeric argument makes this cast throw.
        val resumeTimeSecond = (resumeTimeSeconds as Number).toInt()
        // For 5430, hours is 90 / 60f = 1.5 and minutes is 30.5 before floor is applied.
        val hours = (resumeTimeSecond / 60 / 60f).floor()
        val minutes = ((resumeTimeSecond.toFloat() / 60) % 60).floor()

        return when{
            resumeTimeSecond >= 3600 -> {
                "${hours}h ${minutes}m remaining"
            }

            // Negative values fall outside both ranges and are printed as seconds.
            resumeTimeSecond in 60..3599 -> {
                "${minutes}m remaining"
            }

            else -> {
                "${resumeTimeSecond}s remaining"
            }
        }
    }
}
