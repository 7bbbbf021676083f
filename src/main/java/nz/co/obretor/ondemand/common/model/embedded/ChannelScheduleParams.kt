/*
 * Holds the channel id and date string taken from a schedule href.
 */
package nz.co.obretor.ondemand.common.model.embedded

data class ChannelScheduleParams(
    val channelId: String,
    val date: String
)
