/*
 * Shows one EPG programme from a serialized ContentLink argument in a full-screen transparent
 * dialog. onCreate reads the argument. onViewCreated binds the text, badges and channel logo and
 * hides the card container, and onResume plays the show animation and reveals it. Tapping the root
 * view calls dismiss, which animates the container out before the base dismiss runs. The shared
 * dismissing flag lets each dismiss path run only once.
 */
package dialogs

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.welveza.core4.app.BaseDialogFragment
import text.StringUtils
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.util.ChannelUtil
import nz.co.obretor.ondemand.support.widget.BadgeView

class EpgDetailDialog :  BaseDialogFragment(R.layout.dialog_epg_detail) {

    /**
     * Stays null when the argument is missing or isn't a ContentLink, and onViewCreated then
     * returns before binding any view.
     */
    private var item: ContentLink? = null

    /**
     * Set by the first dismiss call, so further taps during the exit animation start no second
     * animator and no second dismiss.
     */
    private var dismissing = false

    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var seasonView: TextView? = null
    private var synopsisView: TextView? = null
    private var containerView: View? = null
    private var statusBadge: BadgeView? = null
    private var videoBadge: BadgeView? = null

    override fun dismiss() {

        if (dismissing) return
        // Returns before setting the flag when detached, so a later call can still run.
        val act = activity ?: return

        dismissing = true
        val animator =
            AnimatorInflater.loadAnimator(act, R.animator.dismiss_alert_dialog) as AnimatorSet
        animator.setTarget(containerView)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
                // no-op
            }

            override fun onAnimationEnd(animation: Animator) {
                try {
                    // Skips the base dismiss if the fragment is already being removed, and
                    // swallows any exception, since this callback has no caller to report to.
                    if (!isRemoving) {
                        dismissFragment()
                    }
                } catch (ignore: Exception) {}
            }

            override fun onAnimationRepeat(animation: Animator) {
                // no-op
            }

            override fun onAnimationStart(animation: Animator) {
                // no-op
            }
        })
        animator.start()
    }

    override fun dismissAllowingStateLoss() {
        // Also skipped while the exit animation runs, and dismisses at once without animating.
        if (dismissing) return
        dismissing = true

        super.dismissAllowingStateLoss()
    }

    /**
     * Lets the anonymous listener reach the fragment's base dismiss; inside that object, super
     * would mean the listener's supertype.
     */
    private fun dismissFragment() {
        super.dismiss()
    }

    override val fullscreenTheme: Int
        get() = com.welveza.core4.R.style.FullscreenDialog_Transparent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        @Suppress("DEPRECATION")
        if (arguments != null) {
            item = arguments
                ?.getSerializable("arg_belt_item") as? ContentLink
        }
    }

    override fun onResume() {
        super.onResume()

        // containerView is null until onViewCreated binds a Programme, so nothing animates when
        // there is nothing to show.
        containerView?.also {
            val fadeInAnimator = AnimatorInflater.loadAnimator(activity, R.animator.show_alert_dialog)
            (fadeInAnimator as AnimatorSet).setTarget(containerView)
            fadeInAnimator.start()
            it.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val link = item
        val program = (link?.realize() as? Programme)
            ?: return

        titleView = view.findViewById(R.id.dialog_action_list_text_line1)
        subtitleView = view.findViewById(R.id.dialog_action_list_text_line2)
        seasonView = view.findViewById(R.id.dialog_action_list_text_line3)
        synopsisView = view.findViewById(R.id.dialog_action_list_text_synopsis)
        videoBadge = view.findViewById(R.id.epg_video_badge)
        statusBadge = view.findViewById(R.id.dialog_action_list_status_logo)


        titleView?.setTextOrHide(program.title)
        subtitleView?.setTextOrHide(program.timeSlot)
        seasonView?.setTextOrHide(program.getEpisodeSeasonAndCertification(context, true))
        synopsisView?.setTextOrHide(program.synopsis)

        // The unavailable_online subtype shows the not-available-online badge in place of the
        // season line, and any other subtype hides the badge.
        if (StringUtils.isEqual(
                "unavailable_online",
                program.subtype
            )) {
            videoBadge?.visibility = View.VISIBLE
            videoBadge?.setBadge(
                Badge(getString(R.string.not_available_online), "unavailable_online"),
                emptyList()
            )
            seasonView?.visibility = View.GONE
        } else {
            videoBadge?.visibility = View.GONE
            seasonView?.visibility = View.VISIBLE
        }

        this.view?.also {
            it.findViewById<TextView>(R.id.epg_video_dialog_episode_name)
                ?.setTextOrHide(program.episodeName)
            statusBadge?.setBadge(program.badge, null)

            val channelLogo = it.findViewById<ImageView>(R.id.dialog_action_list_channel_logo)
            val resId = program.channel?.let { channel ->
                ChannelUtil.getChannelLogo(channel).also {
                    channelLogo?.setImageResource(it)
                    channelLogo?.visibility = View.VISIBLE
                }
            }

            // resId is null when the programme has no channel, and both null and 0 hide the logo,
            // even if the block above just made it visible.
            if (resId == null || resId == 0) {
                channelLogo?.visibility = View.GONE
            }

        }

        view.findViewById<View>(R.id.dialog_action_list_root)?.also {
            it.isClickable = true
            it.setOnClickListener { dismiss() }
        }

        // Starts hidden and is revealed in onResume, so the card first appears with the show
        // animation.
        containerView = view.findViewById<View>(R.id.dialog_action_list_dialog_container)?.apply {
            visibility = View.GONE
        }
    }

    companion object {
        /**
         * Null text becomes empty, and null or empty text sets GONE, so empty rows take no space;
         * any non-empty text sets VISIBLE.
         */
        fun TextView?.setTextOrHide(sequence: CharSequence?) {
            this?.text = sequence ?: ""
            this?.visibility = if (sequence.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

}
