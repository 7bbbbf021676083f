package nz.co.obretor.ondemand.ui.viewadapters.movies

import com.welveza.core4.extensions.floor

/**
 * convert seconds into hours component and minutes component yielding the following human readable
 * format. I.e. 1H 30M
 */
object HoursMinutesFormat: (Any?) -> String {
    override fun invoke(p1: Any?): String {
        // Input is seconds and must be a non-null Number. 5400 gives 90 minutes, so 1 hour and 30:
        // "1H 30M".
        val totalMinutes = (p1 as Number).toInt()
        val minutes = totalMinutes / 60
        val hours =  (minutes.toFloat() / 60).floor()
        val seconds =  (totalMinutes / 60f % 60f).floor()

        return "${hours}H ${seconds}M"
    }
}
