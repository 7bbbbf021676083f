/*
 * Mirrors the current cast session's remote media client on screen and sends the user's commands
 * back to it. The client is looked up again from the shared CastContext at each use, so every
 * action does nothing once the session is gone. While the activity is resumed, a client callback
 * runs update on each status or metadata change; update writes the paused flag into LiveData, and
 * the observer bound in onCreate swaps the play/pause icon. The buttons and the captions dialog
 * reach the activity through the static companion handlers, by way of listener objects built with
 * this activity and an index.
 */
package nz.co.obretor.ondemand.ui.video.chromecast

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import nz.co.obretor.ondemand.phone.android.R

/**
 * The expanded cast controller (the cast options' expanded controller activity): what plays on
 * the device, play and pause, 30 s back and forward, the captions to show, and stop casting. It
 * finishes when nothing plays on the device any more.
 */
class CastControllerActivity : AppCompatActivity() {

    companion object {
        /**
         * Used with either sign by seekBy: negative for back, positive for forward.
         */
        private const val SKIP_MS = 30_000L

        /** Play or pause. */
        @JvmStatic
        fun onFirstControlClicked(activity: CastControllerActivity, v: View) {
            activity.client?.togglePlayback()
        }

        /** 30 s back. */
        @JvmStatic
        fun onSecondControlClicked(activity: CastControllerActivity, v: View) {
            activity.seekBy(-SKIP_MS)
        }

        /** 30 s forward. */
        @JvmStatic
        fun onThirdControlClicked(activity: CastControllerActivity, v: View) {
            activity.seekBy(SKIP_MS)
        }

        /** The captions of the media, or off. */
        @JvmStatic
        fun onFourthControlClicked(activity: CastControllerActivity, v: View) {
            activity.showCaptions()
        }

        /** Stop casting. */
        @JvmStatic
        fun onFifthControlClicked(activity: CastControllerActivity, v: View) {
            // The true argument also asks the receiver to stop the media, and the activity
            // finishes at once rather than waiting for update to see the session gone.
            CastContext.getSharedInstance(activity).sessionManager.endCurrentSession(true)
            activity.finish()
        }

        /** Play shows while paused, pause while playing. */
        @JvmStatic
        fun onFlagChanged(activity: CastControllerActivity, view: View, paused: Boolean) {
            (view as ImageView).setImageResource(
                if (paused) R.drawable.cast_ic_expanded_controller_play else R.drawable.cast_ic_expanded_controller_pause)
        }

        /** The captions choice is gone. */
        @JvmStatic
        fun onDialogDismissed(activity: CastControllerActivity, dialog: DialogInterface) {
            // Dropping the reference means the field holds a dialog only while one is on screen.
            activity.captionsDialog = null
        }
    }

    private val paused = MutableLiveData<Boolean>()
    var captionsDialog: Dialog? = null

    /**
     * Read anew on each access, so it is null whenever there is no current cast session.
     */
    private val client: RemoteMediaClient?
        get() = CastContext.getSharedInstance(this).sessionManager.currentCastSession?.remoteMediaClient

    /**
     * Registered only between onResume and onPause, so updates never reach a paused activity.
     */
    private val callback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() = update()
        override fun onMetadataUpdated() = update()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cast_controller)
        val playPause = findViewById<ImageView>(R.id.castController_playPause)
        playPause.setOnClickListener(CastControllerClickListener(this, 0))
        findViewById<View>(R.id.castController_rewind).setOnClickListener(CastControllerClickListener(this, 1))
        findViewById<View>(R.id.castController_forward).setOnClickListener(CastControllerClickListener(this, 2))
        findViewById<View>(R.id.castController_captions).setOnClickListener(CastControllerClickListener(this, 3))
        findViewById<View>(R.id.castController_stop).setOnClickListener(CastControllerClickListener(this, 4))
        // Bound to this activity's lifecycle, so the icon is changed only while the activity is
        // started.
        paused.observe(this, CastObserver(this, playPause, 0))
    }

    override fun onResume() {
        super.onResume()
        client?.registerCallback(callback)
        // The callback fires only on later changes, so the current state is read at once; with no
        // session this finishes the activity.
        update()
    }

    override fun onPause() {
        client?.unregisterCallback(callback)
        super.onPause()
    }

    private fun update() {
        // A local copy keeps one client for the whole method and lets the null check smart-cast
        // it.
        val client = client
        val status = client?.mediaStatus
        // Idle means nothing is loaded on the receiver, so there is nothing left to control.
        if (client == null || status == null || status.playerState == MediaStatus.PLAYER_STATE_IDLE) {
            finish()
            return
        }
        findViewById<TextView>(R.id.castController_title).text =
            client.mediaInfo?.metadata?.getString(MediaMetadata.KEY_TITLE)
        findViewById<TextView>(R.id.castController_device).text = getString(R.string.cast_controller_device,
            CastContext.getSharedInstance(this).sessionManager.currentCastSession?.castDevice?.friendlyName ?: "")
        // Any other state, such as playing or buffering, shows the pause icon.
        paused.value = status.playerState == MediaStatus.PLAYER_STATE_PAUSED
    }

    private fun seekBy(deltaMs: Long) {
        val client = client ?: return
        // For example, a position of 10,000 ms minus 30,000 gives -20,000, which is clamped to 0;
        // adding 30,000 at 3,590,000 of a 3,600,000 ms stream gives 3,600,000.
        client.seek(com.google.android.gms.cast.MediaSeekOptions.Builder()
            .setPosition((client.approximateStreamPosition + deltaMs).coerceIn(0, client.streamDuration)).build())
    }

    private fun showCaptions() {
        val client = client ?: return
        val tracks = client.mediaInfo?.mediaTracks.orEmpty().filter { it.type == MediaTrack.TYPE_TEXT }
        // Row 0 is "Off", so row i for i ≥ 1 is tracks[i - 1]; a track with no name shows its
        // language, or else an empty string.
        val names = listOf(getString(R.string.cast_controller_captions_off)) + tracks.map { it.name ?: it.language ?: "" }
        val active = client.mediaStatus?.activeTrackIds
        val list = RecyclerView(this).apply { layoutManager = LinearLayoutManager(this@CastControllerActivity) }
        captionsDialog = AlertDialog.Builder(this)
            .setTitle(R.string.cast_controller_captions)
            .setView(list)
            .create().apply {
                // indexOfFirst gives -1 when no text track is active, so the +1 selects row 0
                // (Off); if the second text track is active, row 2 is ticked.
                list.adapter = CastCaptionsDialogAdapter(names, tracks.indexOfFirst { active?.contains(it.id) == true } + 1) { which ->
                    client.setActiveMediaTracks(if (which == 0) LongArray(0) else longArrayOf(tracks[which - 1].id))
                    dismiss()
                }
                // This listener clears captionsDialog once the dialog is gone.
                setOnDismissListener(CastDismissListener(this@CastControllerActivity, 0))
                show()
            }
    }
}
