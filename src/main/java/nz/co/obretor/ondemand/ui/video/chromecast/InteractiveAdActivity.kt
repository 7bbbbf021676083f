package nz.co.obretor.ondemand.ui.video.chromecast

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.orhanobut.logger.Logger
import com.google.common.base.Optional
import io.reactivex.disposables.CompositeDisposable
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R
import ui.callbacks.FunctionAdapter

/**
 * The phone side of an interactive ad playing on the cast device: the ad's progress, play and
 * pause, a link to the advertiser's page, and close. It finishes when the ad ends; once closed it
 * is not opened again for the same ad.
 */
class InteractiveAdActivity : AppCompatActivity() {

    companion object {
        /** The interactive ad's progress, as the function takes it out of its stream: (progress, max). */
        @JvmStatic
        fun applyMapper(t: Any?, function: (Any?) -> Any?): Pair<*, *> = function.invoke(t) as Pair<*, *>

        /** Close. */
        @JvmStatic
        fun onFirstButtonClicked(activity: InteractiveAdActivity, v: View) {
            activity.finish()
        }

        /** Play. */
        @JvmStatic
        fun onSecondButtonClicked(activity: InteractiveAdActivity, v: View) {
            activity.mediator.playInteractiveAd()
        }

        /** Pause. */
        @JvmStatic
        fun onThirdButtonClicked(activity: InteractiveAdActivity, v: View) {
            activity.mediator.pauseInteractiveAd()
        }

        /** The advertiser's page, when the ad names one. */
        @JvmStatic
        fun onFourthButtonClicked(activity: InteractiveAdActivity, v: View) {
            val url = activity.mediator.interactiveAdClickThroughUrl ?: return
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                Logger.e(e, "No activity for $url")
            }
        }

        /** Play shows while the ad is paused, pause while it plays. */
        @JvmStatic
        fun onFlagChanged(playButton: ImageView, pauseButton: ImageView, paused: Boolean) {
            playButton.visibility = if (paused) View.VISIBLE else View.GONE
            pauseButton.visibility = if (paused) View.GONE else View.VISIBLE
        }
    }

    private val mediator: ChromecastMediator
        get() = OnDemandApp.instance.chromecastMediator

    private val paused = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interactive_ad)
        val playButton = findViewById<ImageView>(R.id.interactiveAd_play)
        val pauseButton = findViewById<ImageView>(R.id.interactiveAd_pause)
        val progressBar = findViewById<ProgressBar>(R.id.interactiveAd_progress)
        findViewById<View>(R.id.interactiveAd_close).setOnClickListener(InteractiveAdClickListener(this, 0))
        playButton.setOnClickListener(InteractiveAdClickListener(this, 1))
        pauseButton.setOnClickListener(InteractiveAdClickListener(this, 2))
        findViewById<View>(R.id.interactiveAd_learnMore).setOnClickListener(InteractiveAdClickListener(this, 3))
        paused.observe(this, CastObserver(playButton, pauseButton, 1))

        disposables.add(mediator.interactiveEventSubject.subscribe { event ->
            when (event) {
                is InteractiveAdEvent.AdStart, InteractiveAdEvent.AdResume -> paused.postValue(false)
                InteractiveAdEvent.AdPause -> paused.postValue(true)
                // Nothing (left) to interact with.
                InteractiveAdEvent.None, InteractiveAdEvent.AdEnd -> finish()
            }
        })
        disposables.add(mediator.interactiveProgressSubject
            .filter { it.isPresent() }
            .map(FunctionAdapter(4) { (it as Optional<*>).get() })
            .subscribe { pair ->
                val (progress, max) = pair as Pair<*, *>
                // Max first: progress is clamped to the current max.
                progressBar.max = (max as Long).toInt()
                progressBar.progress = (progress as Long).toInt()
            })
    }

    /**
     * However the screen is left (close, back, or the ad ending), the ad counts as closed.
     */
    override fun finish() {
        mediator.closeInteractiveAd()
        super.finish()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
