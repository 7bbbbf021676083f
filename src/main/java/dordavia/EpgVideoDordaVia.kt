/*
 * Shows one programme-guide entry as text only: the constructor inflates the layout and caches the
 * title, two detail lines and two badges, and bind fills them from a link that realizes to a
 * Programme. Programmes whose subtype is "unavailable_online" are dimmed and get a left "not
 * available online" badge. All others show their episode name and right-hand badge. The view
 * exposes no image or selection border.
 */
package dordavia

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.widget.BadgeView

class EpgVideoDordaVia @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet?
) : DordaViaView(context, attrs) {

  override var dordaVia: ContentLink? = null
  private var epgProgramme: Programme? = null

  private var titleText: TextView
  private var line2Text: TextView
  private var line3Text: TextView
  private var rightBadge: BadgeView
  private var leftBadge: BadgeView

  /**
   * Both overrides return null, so this tile has no image view and no selection border view.
   */
  override val imageView: ImageView?
    get() = null

  override val selectionBorderView: View?
    get() = null

  init {
    // attachToRoot is true, so the inflated views become children of this view and the
    // findViewById calls below can reach them.
    LayoutInflater.from(context).inflate(R.layout.view_dordavia_epgvideo, this, true)

    super.setupImageClip(context)

    titleText = findViewById(R.id.dordavia_text_title)
    line2Text = findViewById(R.id.dordavia_text_line2)
    line3Text = findViewById(R.id.dordavia_text_line3)
    rightBadge = findViewById(R.id.dordavia_epg_right_badge)
    leftBadge = findViewById(R.id.dordavia_epg_left_badge)

  }

  override fun bind(cLink: ContentLink, suppressedBadges: List<Badge>) {
    dordaVia = cLink

    val realizedCL = cLink.realize()

    if (realizedCL is Programme) {
      epgProgramme = realizedCL
    }

    epgProgramme?.let { programme ->
      titleText.text = programme.title
      line2Text.text = programme.timeSlot
      if ("unavailable_online" == programme.subtype) {

        line3Text.visibility = View.GONE

        // dim title and date text
        titleText.alpha = 0.5f
        line2Text.alpha = 0.5f

        // show unavailable text
        leftBadge.visibility = View.VISIBLE
        leftBadge.setBadge(
          Badge(
            rightBadge.context.getString(R.string.not_available_online),
            "unavailable_online"
          ), listOf()
        )
        rightBadge.visibility = View.GONE

      } else {
        // show rating
        titleText.alpha = 1f
        line2Text.alpha = 1f
        line3Text.visibility = View.VISIBLE
        line3Text.text = programme.episodeName
        rightBadge.setBadge(programme.badge, null)
        rightBadge.visibility = View.VISIBLE
        leftBadge.visibility = View.GONE
      }
    }

  }
}
