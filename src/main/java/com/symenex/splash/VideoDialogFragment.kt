/*
 * Shows one splash at a time. onCreate fixes the full-screen style, onCreateView builds the black
 * frame and VideoView, and onViewCreated either fails at once or starts preparing the stored file.
 * Every ending goes through finish.
 */
package com.symenex.splash

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView
import androidx.fragment.app.DialogFragment
import com.symenex.startup.StartupTimeModule
import java.io.File

/**
 * The splash video over MainActivity: plays the stored video for this device (see
 * SplashVideoDownloadWorker), records and emits its status (SplashVideoModule) and the splash times
 * (StartupTimeModule), and closes when the video ends or cannot play.
 */
class VideoDialogFragment : DialogFragment() {

    private var videoView: VideoView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // The back key and outside touches cannot close the dialog, so finish, which reports a
        // status first, is the only dismiss path here.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext())
        root.setBackgroundColor(Color.BLACK)
        val video = VideoView(requireContext())
        root.addView(video, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        videoView = video
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val key = SplashConfigStore.getInstance(context).videoKey(context)
        val file = File(context.filesDir, SplashConfigStore.fileName(key))
        // The file name depends on smallest width and configured orientation, so a stored
        // phone_portrait video is not found on a tablet.
        if (!file.exists()) {
            finish(SplashVideoModule.SplashStatus.FAILED, "video_not_found")
            return
        }
        val video = videoView ?: return
        // Start, the first-frame mark and SHOWN wait for asynchronous preparation; SHOWN uses
        // report, not finish, so the dialog stays open.
        video.setOnPreparedListener {
            video.start()
            StartupTimeModule.markSplashFirstFrameNative()
            report(SplashVideoModule.SplashStatus.SHOWN, null)
        }
        video.setOnCompletionListener { finish(SplashVideoModule.SplashStatus.DISMISSED, "completed") }
        // Returning true marks the error handled, so VideoView does not also call the completion
        // listener and finish runs once.
        video.setOnErrorListener { _, _, _ ->
            finish(SplashVideoModule.SplashStatus.FAILED, "playback_error")
            true
        }
        // The path is set last, so every listener is in place before preparation begins.
        video.setVideoPath(file.absolutePath)
    }

    private fun report(status: SplashVideoModule.SplashStatus, reason: String?) {
        SplashVideoModule.saveSplashStatus(requireContext(), status, reason)
        SplashVideoModule.emitSplashStatusChanged(status, reason)
    }

    private fun finish(status: SplashVideoModule.SplashStatus, reason: String) {
        report(status, reason)
        StartupTimeModule.markSplashDismissedNative()
        // The state-loss variant keeps a dismiss that arrives after the activity saved its state
        // from throwing.
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        // Releases the player and drops the view reference.
        videoView?.stopPlayback()
        videoView = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): VideoDialogFragment = VideoDialogFragment()
    }
}
