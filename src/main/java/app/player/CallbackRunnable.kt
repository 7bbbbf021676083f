package app.player

import callbacks.Callback0

/**
 * Every action, including unknown values, ends by invoking the callback exactly once per run.
 */
class CallbackRunnable(val callback: Callback0, val action: Int) : Runnable {
    override fun run() {
        when (action) {

            0 -> callback.invoke()
            1 -> callback.invoke()
            2 -> { nz.co.obretor.ondemand.play.ui.video.OnDemandVideoPlayerPresenter.DEFAULT_INDEX; callback.invoke() }
            3 -> { nz.co.obretor.ondemand.play.ui.video.OnDemandVideoPlayerPresenter.DEFAULT_INDEX; callback.invoke() }
            4 -> { nz.co.obretor.ondemand.ui.register.RegisterCompleteFragment.Companion; callback.invoke() }
            else -> { nz.co.obretor.ondemand.ui.register.RegisterCompleteFragment.Companion; callback.invoke() }
        }
    }
}
