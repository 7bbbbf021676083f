/*
 * A dimmed overlay that starts invisible and shows either a title and message from string
 * resources or a bare loading spinner. showWithText and showLoading only act when the overlay is
 * not already visible, so the first call's content stays until hide is called. hide makes the
 * overlay invisible, hides the spinner and always runs its completion callback.
 */
package nz.co.obretor.ondemand.play.ui.views.loadingoverlay

import android.content.Context
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.welveza.android.widget.TextView
import com.wang.avi.AVLoadingIndicatorView
import nz.co.obretor.ondemand.R
import nz.co.obretor.ondemand.support.widget.NonTouchableFrameLayout

class LoadingOverlayViewImplementation @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): NonTouchableFrameLayout(context, attrs, defStyleAttr) {

    var personalisingTitle: TextView? = null
    var personalisingMessage: TextView? = null
    var progressBar: AVLoadingIndicatorView? = null

    init {
        View.inflate(context, R.layout.view_loading_overlay, this)

        personalisingTitle = findViewById(R.id.loading_overlay_title)
        personalisingMessage = findViewById(R.id.loading_overlay_content)

        progressBar = findViewById(R.id.loading_overlay_progressbar)
        // The custom indicator is attached and started once here, so the spinner is already
        // running the first time the overlay appears.
        val loadingIndicator = LoadingIndicator()
        progressBar?.indicator = loadingIndicator
        progressBar?.smoothToShow()

        setBackgroundColor(ContextCompat.getColor(context, R.color.Black_70))

        // Starts invisible, so the overlay only appears after a show call.
        visibility = View.INVISIBLE
    }

    fun showWithText(@StringRes title: Int, @StringRes message: Int) {
        // A second show call while visible is ignored, and the earlier title and message stay on
        // screen.
        if (visibility != View.VISIBLE) {
            personalisingTitle?.setText(context.getString(title))
            personalisingMessage?.setText(context.getString(message))
            visibility = View.VISIBLE
        }
    }

    fun showLoading() {
        if (visibility != View.VISIBLE) {
            // The text views are cleared so that text from an earlier showWithText is not left
            // behind the spinner.
            personalisingTitle?.setText("")
            personalisingMessage?.setText("")
            visibility = View.VISIBLE
            // Only this path calls show on the spinner, so after hide, showWithText makes the
            // overlay visible with the spinner still hidden.
            progressBar?.show()
        }
    }

    fun hide(completion: () -> Unit) {
        if (visibility == View.VISIBLE) {
            visibility = View.INVISIBLE
            progressBar?.hide()
            // The completion runs synchronously in both branches, whether or not the overlay was
            // visible.
            completion()
        } else {
            completion()
        }
    }

}
