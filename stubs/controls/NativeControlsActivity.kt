// Stand-in for the vstb7 SDK's full-screen player activity (the SDK runtime is not here): shows the video view
// of the player registered under the "playerID" extra.
package controls

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import com.ixletor.playback.QpNxgPlayerModule

class NativeControlsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val player = QpNxgPlayerModule.playerFor(intent.getIntExtra("playerID", -1)) ?: return finish()
        player.videoView()?.let { view -> (view.parent as? ViewGroup)?.removeView(view); setContentView(view) }
        player.play()
    }
}
