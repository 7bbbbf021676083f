/*
 * Pairs a channel id with a date string as one value.
 */
package nz.co.obretor.ondemand.play.model.embedded

data class ChannelScheduleParams(val channelId: String, val date: String)
