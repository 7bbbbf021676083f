/*
 * Holds the views of one episode row, each looked up once when the holder is created, and handles
 * taps on the row. A tap flagged as expanded only toggles the synopsis; any other tap starts
 * playback of the episode.
 */
package app.showvideo2

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appversion.PlaybackRequest
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.support.widget.ExpandableTextView

/**
 * One episode row of a show's episode list: image, labels, duration, synopsis, watched progress.
 */
class ShowVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var videoId: String? = null
    var boundVideoId: String? = null

    /**
     * These properties are non-null, so creating the holder fails if the inflated layout lacks any
     * of these ids.
     */
    val progressBar: ProgressBar = itemView.findViewById(R.id.show_video_progress)
    val primaryLabelView: TextView = itemView.findViewById(R.id.show_video_primary_label)
    val secondaryLabelView: TextView = itemView.findViewById(R.id.show_video_secondary_label)
    val tertiaryLabelView: TextView = itemView.findViewById(R.id.show_video_tertiary_label)
    val badgeView: TextView = itemView.findViewById(R.id.show_video_badge)
    val expiryView: TextView = itemView.findViewById(R.id.show_video_expiry)
    val durationView: TextView = itemView.findViewById(R.id.show_video_duration)
    val imageView: ImageView = itemView.findViewById(R.id.show_video_image)
    /**
     * ExpandableTextView supplies toggle(), which onVideoClick uses to open and close the
     * synopsis.
     */
    val synopsisView: ExpandableTextView = itemView.findViewById(R.id.show_video_synopsis)
    val readMoreView: View = itemView.findViewById(R.id.show_video_read_more)
    val warningView: TextView = itemView.findViewById(R.id.show_video_warning)
    val separatorView: View = itemView.findViewById(R.id.show_video_separator)

    /**
     * When [expanded] (a tap on a synopsis that is shortened or open) the synopsis opens or
     * closes; any other tap plays the episode.
     */
    fun onVideoClick(showVideo: ShowVideo, expanded: Boolean) {
        // Returning toggle()'s Unit result ends the method, so an expanded tap never also starts
        // playback.
        if (expanded) return synopsisView.toggle()
        // The episode's page link is used when present, else its id; the two false flags are
        // isMyData and isPartialContent, and isLive comes from the episode.
        OnDemandApp.startPlayback(PlaybackRequest(showVideo.page?.link ?: showVideo.id, false, false, showVideo.isLive))
    }
}
