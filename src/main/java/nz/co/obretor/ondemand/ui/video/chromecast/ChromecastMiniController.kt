/*
 * Drives an on-screen mini controller for a cast session. It inflates a layout into the given
 * container once and wires its buttons. While casting, it subscribes to the mediator's
 * interactive-ad, ad-progress and post-play streams and updates the matching views as events
 * arrive. Subscriptions live in one shared holder that show() fills and hide() disposes and
 * clears.
 */
package nz.co.obretor.ondemand.ui.video.chromecast

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

import com.google.common.base.Optional
import io.reactivex.disposables.CompositeDisposable

import nz.co.obretor.ondemand.R
import nz.co.obretor.ondemand.util.animateVisibility
import nz.co.obretor.ondemand.util.loadImage
import ui.callbacks.FunctionAdapter

class ChromecastMiniController(
    private val container: ViewGroup,
    private val chromecastMediator: ChromecastMediator
) {

    companion object {
        /** The interactive ad's progress, as the function takes it out of its stream: (progress, max). */
        @JvmStatic
        fun applyMapper(t: Any?, function: (Any?) -> Any?): Pair<*, *> = function.invoke(t) as Pair<*, *>

        /** Next-episode play: the next episode starts now. */
        @JvmStatic
        fun onFirstButtonClicked(controller: ChromecastMiniController, v: View) {
            // The mediator is told first, then the post-play panel is hidden. If the layout was
            // never inflated, findViewById returns null and the hide step is skipped.
            controller.chromecastMediator.skipToNextEpisode()
            controller.container.findViewById<ConstraintLayout>(R.id.castMiniController_postPlayContainer)?.let {
                it.animateVisibility(false)
            }
        }

        /** Next-episode stop: the current episode plays on through its credits. */
        @JvmStatic
        fun onSecondButtonClicked(controller: ChromecastMiniController, v: View) {
            controller.chromecastMediator.watchCredits()
            controller.container.findViewById<ConstraintLayout>(R.id.castMiniController_postPlayContainer)?.let {
                it.animateVisibility(false)
            }
        }
    }

    /**
     * Holds every subscription made by show(). It is null while the controller is hidden.
     */
    private var onHideDisposable: CompositeDisposable? = null

    fun inflate() {
        // Inflation happens at most once per container, so repeated calls are no-ops.
        if (container.findViewById<View>(R.id.castMiniController) == null) {
            try {
                val context = container.context

                // Passing true for attachToRoot adds the inflated views straight into the
                // container.
                LayoutInflater.from(context).inflate(R.layout.layout_mini_controller, container, true)
                container.visibility = View.VISIBLE
                container.findViewById<ConstraintLayout>(R.id.castMiniController_interactiveAdLayout).
                    setOnClickListener {
                        context.startActivity(Intent(context, InteractiveAdActivity::class.java))
                    }

                container.findViewById<ImageButton>(R.id.castMiniController_nextEpisodePlay).
                    setOnClickListener(MiniControllerClickListener(this, 0))

                container.findViewById<ImageButton>(R.id.castMiniController_nextEpisodeStop).
                    setOnClickListener(MiniControllerClickListener(this, 1))

                // Reads the subject's current value, if it has one. This lets a freshly inflated
                // controller show a post-play event that was emitted before inflation.
                chromecastMediator.postPlayAvailableSubject.value?.let { event ->
                    onPostPlayEvent(event)
                }
            } catch (e: Exception) {}
        }
    }

    fun show(fragmentManager: FragmentManager) {
        // When not casting, show() behaves exactly like hide().
        if (chromecastMediator.isCasting) {
            val fragment = fragmentManager.findFragmentById(R.id.castMiniController)
            if (fragment == null) {
                inflate()
            } else {
                fragment.view?.visibility = View.VISIBLE
            }
            // A fresh holder is needed after hide(). A disposed CompositeDisposable disposes
            // anything added to it later, so it cannot be reused.
            if (onHideDisposable == null) {
                onHideDisposable = CompositeDisposable()
            }
            onHideDisposable?.add(
                chromecastMediator.interactiveEventSubject.subscribe(::onInteractiveAdEvent)
            )
            // Empty Optionals are dropped and the present value is unwrapped. It must be a Pair of
            // two Longs. For example, (15, 30) makes the bar half full.
            onHideDisposable?.add(
                chromecastMediator.interactiveProgressSubject
                    .filter { it.isPresent() }
                    .map(FunctionAdapter(3) { (it as Optional<*>).get() })
                    .subscribe { pair ->
                        val (progress, max) = pair as Pair<*, *>
                        onInteractiveProgressChanged(progress as Long, max as Long)
                    }
            )
            // Post-play events keep arriving here after the one-off read done during inflation.
            onHideDisposable?.add(
                chromecastMediator.postPlayAvailableSubject.subscribe(::onPostPlayEvent)
            )
        } else {
            hide(fragmentManager)
        }
    }

    fun hide(fragmentManager: FragmentManager) {
        // Only the fragment's view is hidden; the views stay inflated. Disposing the holder stops
        // all stream updates until the next show().
        fragmentManager.findFragmentById(R.id.castMiniController)?.view?.visibility = View.GONE
        onHideDisposable?.dispose()
        onHideDisposable = null
    }

    fun onInteractiveAdEvent(event: InteractiveAdEvent) {
        when (event) {
            // None leaves the ad layout as it is.
            InteractiveAdEvent.None -> {
            }
            is InteractiveAdEvent.AdStart, is InteractiveAdEvent.AdPause, is InteractiveAdEvent.AdResume -> {
                // Start, pause and resume all keep the interactive ad layout visible.
                container.findViewById<ConstraintLayout>(R.id.castMiniController_interactiveAdLayout)?.let {
                    it.animateVisibility(true)
                }
            }
            is InteractiveAdEvent.AdEnd -> {
                container.findViewById<ConstraintLayout>(R.id.castMiniController_interactiveAdLayout)?.let {
                    it.animateVisibility(false)
                }
            }
        }
    }

    /**
     * Max is set before progress because ProgressBar clamps progress to the current max. With
     * values of 40 and 100, setting progress first against a smaller old max would cut it short.
     * Both Longs are narrowed with toInt().
     */
    fun onInteractiveProgressChanged(progress: Long, max: Long) {
        container.findViewById<ProgressBar>(R.id.castMiniController_interactiveAdProgress)?.let { progressBar ->
            progressBar.max = max.toInt()
        }
        container.findViewById<ProgressBar>(R.id.castMiniController_interactiveAdProgress)?.let { progressBar ->
            progressBar.progress = progress.toInt()
        }
    }

    fun onPostPlayEvent(event: ChromeCastPostPlayEvent) {
        when (event) {
            is ChromeCastPostPlayEvent.ShowPostPlay -> {
                container.findViewById<AppCompatTextView>(R.id.castMiniController_nextEpisodeTitle)?.let { text ->
                    text.text = event.title
                }
                // The previous cover is cleared before the panel appears, so an older image is not
                // shown while the new one loads.
                container.findViewById<ImageView>(R.id.castMiniController_nextEpisodeCover)?.let { image ->
                    image.setImageDrawable(null)
                }
                container.findViewById<ConstraintLayout>(R.id.castMiniController_postPlayContainer)?.let {
                    it.animateVisibility(true)
                }
                container.findViewById<ImageView>(R.id.castMiniController_nextEpisodeCover)?.let { imageView ->
                    loadImage(
                        imageView,
                        event.coverImageUrl)
                }
            }
            else -> {
                // Any event other than ShowPostPlay hides the post-play panel.
                container.findViewById<ConstraintLayout>(R.id.castMiniController_postPlayContainer)?.let {
                    it.animateVisibility(false)
                }
            }
        }
    }
}
