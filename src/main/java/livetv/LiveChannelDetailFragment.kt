/*
 * A fragment that shows the programme now airing on a live channel: its title, time slot, season
 * and episode, synopsis, channel logo, a Facebook call-to-action and a badge, plus Facebook and
 * Twitter share icons. setContent stores the channel, programme, expander flag, analytics bundles
 * and logo URL. updateViews then draws them, either at once if the view exists, or later from
 * onViewCreated if a programme was stored first. The share icons use ShareClickListener, which
 * reads this fragment's public fields and calls buildShareEvent in the companion.
 */
package livetv

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import app.util2.loadSvg
import com.welveza.core4.extensions.isNotNullOrBlank
import com.welveza.core4.extensions.isNotNullOrEmpty
import com.squareup.picasso.Picasso
import text.StringUtils
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.model.ShareType
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.util.ChannelUtil
import nz.co.obretor.ondemand.support.widget.BadgeView
import ui.login.BaseFragment

class LiveChannelDetailFragment : BaseFragment() {

    companion object {
        const val UNSET = 0

        /**
         * Maps the share type to a network label and an action verb, and records the share once
         * for each bundle list. It then puts the type's URL for the target into an EXTERNAL_LINK
         * navigation event under extra_url. The when has no else branch, so it compiles only while
         * ShareType has just these two values.
         */
        fun buildShareEvent(shareType: ShareType, target: String, analyticsBundles: List<AnalyticsBundle>, extraAnalyticsBundles: List<AnalyticsBundle>): NavigateEvent {
            val (networkName, shareAction) = when (shareType) {
                ShareType.TWITTER -> "Twitter" to "tweet"
                ShareType.FACEBOOK -> "Facebook" to "share"
            }

            // Both tracking calls always run, even when a list is empty, so each share is recorded
            // twice.
            Segment.instance.trackShare(OnDemandApp.instance.applicationContext, networkName, shareAction, target, analyticsBundles)
            Segment.instance.trackShare(OnDemandApp.instance.applicationContext, networkName, shareAction, target, extraAnalyticsBundles)
            val url = shareType.getUrl(target)
            val bundle = bundleOf("extra_url" to url)

            val event = NavigateEvent.createFrom(NavigateEvent.Screen.EXTERNAL_LINK)
            event.setExtras(bundle)
            return event
        }
    }

    private var titleView: TextView? = null
    private var timeSlotView: TextView? = null
    private var seasonEpisodeView: TextView? = null
    private var episodeNameView: TextView? = null
    private var synopsisView: TextView? = null
    private var ctaLabel: TextView? = null // On Facebook
    private var channelLogo: ImageView? = null
    private var expander : View? = null
    private var badgeView: BadgeView? = null
    private var programme: Programme? = null
    /**
     * Public so that ShareClickListener can read the vanity path when a share icon is tapped.
     */
    var channel: Channel? = null
    /**
     * When false, updateViews removes the expander from its parent.
     */
    private var hasExpander = false

    /**
     * Public so that ShareClickListener can pass them to buildShareEvent. A null value is sent
     * there as an empty list.
     */
    var analyticsBundles: List<AnalyticsBundle>? = null
    var extraAnalyticsBundles: List<AnalyticsBundle>? = null

    private var logoUrl: String? = null

    override fun layoutResId(): Int {
        return R.layout.fragment_live_tv_channel_detail
    }

    /**
     * Each text row shows its value when it has one, and is set to GONE when the value is null or
     * empty, so missing fields take no space.
     */
    private fun updateViews() {
        val title = programme?.title
        if (title.isNotNullOrEmpty()) {
            titleView?.text = title
            titleView?.visibility = View.VISIBLE
        } else {
            titleView?.visibility = View.GONE
        }
        val timeSlot = programme?.timeSlot
        if (timeSlot.isNotNullOrEmpty()) {
            timeSlotView?.text = timeSlot
            timeSlotView?.visibility = View.VISIBLE
        } else {
            timeSlotView?.visibility = View.GONE
        }
        val seasonDetails = programme?.getEpisodeSeasonAndCertification(context)
        if (seasonDetails.isNotNullOrEmpty()) {
            seasonEpisodeView?.text = seasonDetails
            seasonEpisodeView?.visibility = View.VISIBLE
        } else {
            seasonEpisodeView?.visibility = View.GONE
        }
        val episodeName = programme?.episodeName
        if (episodeName.isNotNullOrEmpty()) {
            episodeNameView?.text = episodeName
            episodeNameView?.visibility = View.VISIBLE
        } else {
            episodeNameView?.visibility = View.GONE
        }
        val synopsis = programme?.synopsis ?: ""
        if (synopsis.isNotEmpty()) {
            synopsisView?.text = synopsis
            synopsisView?.visibility = View.VISIBLE
        } else {
            synopsisView?.visibility = View.GONE
        }

        channel?.let {c ->
            val placeholderResourceId = if (c.channelName.isNotNullOrEmpty()) {
                ChannelUtil.placeholderFor(channel!!.channelName!!)
            } else {
                -1
            }

            val url = logoUrl
            if (url.isNotNullOrBlank()) {
                try {
                    // A URL ending in ".svg" goes through loadSvg. Other formats go through
                    // Picasso, which is given a placeholder only when one exists.
                    if (url != null && StringUtils.endsWith(url, ".svg")) {
                        channelLogo?.loadSvg(url, placeholderResourceId)
                    } else {
                        if (placeholderResourceId != -1) {
                            Picasso.get().load(url).centerInside().placeholder(placeholderResourceId).into(channelLogo)
                        } else {
                            Picasso.get().load(url).centerInside().into(channelLogo)
                        }
                    }
                } catch (e: Exception) {
                    if (placeholderResourceId != -1) {
                        channelLogo?.setImageResource(placeholderResourceId)
                    }
                }
            } else if (placeholderResourceId != -1) {
                channelLogo?.setImageResource(placeholderResourceId)
            }
            // Only links of type "facebook" are handled. If there are several, the last one sets
            // the label and click handler. If there are none, the label's visibility is left
            // unchanged.
            c.socialList?.also { links ->
                for (link in links) {
                    when (link.type) {
                        "facebook" -> {
                            val actionUrl = link.externalLink
                            val uri: Uri? = Uri.parse(actionUrl)
                            if (uri != null) {
                                // The page name is the URL's last path segment. A path ending in
                                // /SomePage gives the label "SomePage on Facebook".
                                val page = uri.lastPathSegment ?: ""
                                if (page.isNotEmpty()) {
                                    ctaLabel?.apply {
                                        text = String.format("%s on Facebook", page)
                                    }
                                    ctaLabel?.visibility = View.VISIBLE
                                    ctaLabel?.setOnClickListener {
                                        FacebookHandler.handleCTAClick(it.context, link.externalLink)
                                    }
                                } else {
                                    // INVISIBLE keeps the label's space in the layout, unlike the
                                    // GONE used for the text rows.
                                    ctaLabel?.visibility = View.INVISIBLE
                                }
                            }
                        }
                        else -> { }
                    }
                }

            }
        }
        // The badge is made visible on every update, even when the programme or its badge is null.
        badgeView?.apply {
            this.visibility = View.VISIBLE
            this.setBadge(programme?.badge, null)
        }

        // The removal is permanent for this view: a later call with hasExpander true does not add
        // the expander back.
        if (!hasExpander){
            (expander?.parent as? ViewGroup)?.removeView(expander)
        }
    }

    /**
     * Every argument replaces the stored value, null included, so passing null clears that part of
     * the content.
     */
    fun setContent(channel: Channel?, programme: Programme?, hasExpander: Boolean, analyticsBundles: List<AnalyticsBundle>?, extraAnalyticsBundles: List<AnalyticsBundle>?,  channelLogoUrl: String?) {
        this.channel = channel
        this.programme = programme
        this.hasExpander = hasExpander
        this.analyticsBundles = analyticsBundles
        this.extraAnalyticsBundles = extraAnalyticsBundles
        this.logoUrl = channelLogoUrl

        // Maybe the view hasn't been created yet:
        view?.also {
            updateViews()
        }
    }

    /**
     * The view references below stay null until this runs, which is why updateViews uses safe
     * calls on all of them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Find the views
        titleView = view.findViewById(R.id.live_video_title)
        timeSlotView = view.findViewById(R.id.live_video_timeslot)
        seasonEpisodeView = view.findViewById(R.id.live_video_seasonepisode)
        episodeNameView = view.findViewById(R.id.live_video_episodename)
        synopsisView = view.findViewById(R.id.live_video_synopsis)
        expander = view.findViewById(R.id.live_video_expander)
        ctaLabel = view.findViewById(R.id.live_video_cta_label)
        badgeView = view.findViewById(R.id.live_video_now)
        channelLogo = view.findViewById(R.id.live_channel_logo)


        // Facebook is given platform 0 and Twitter platform 1; ShareClickListener maps 0 to
        // Facebook and any other value to Twitter.
        view.findViewById<View>(R.id.live_episode_icon_facebook).setOnClickListener(
                ShareClickListener(this, 0))
        view.findViewById<View>(R.id.live_episode_icon_twitter).setOnClickListener(
                ShareClickListener(this, 1))


        // If the program was set early, update views.
        programme?.also {
            // Content stored with a null programme before the view existed is not drawn here, even
            // if a channel was set.
            updateViews()
        }
    }


}
