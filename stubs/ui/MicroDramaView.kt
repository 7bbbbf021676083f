// Stand-in for the vstb7 SDK's MicroDramaView composable (the SDK runtime is not here): no video is rendered; it
// shows the series, the current episode's title and its state (playing, or locked until the viewer subscribes),
// and reports the episode to its callbacks as it comes up.
package ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import errors.Error
import logging.LoggerFactory
import model.MicrodramaState
import model.MicrodramaVideo
import model.PlaybackState
import model.PlaybackStats
import model.PlayerConfig
import model.RecommendationAction

val logger = LoggerFactory.getInstance().loggerWith { tag("MicroDramaView") }

class MicroDramaCallbacks {
    internal var episodeChange: (MicrodramaVideo) -> Unit = {}
    internal var favoriteToggle: (Boolean) -> Unit = {}
    internal var requireEntitlement: (RecommendationAction?) -> Unit = {}
    internal var showRecommendation: (RecommendationAction?) -> Unit = {}
    internal var error: (Error, MicrodramaVideo) -> Unit = { _, _ -> }
    internal var playbackStateChange: (PlaybackState, PlaybackStats, MicrodramaVideo) -> Unit = { _, _, _ -> }
    internal var backButtonPressed: () -> Unit = {}
    internal var shareButtonPressed: () -> Unit = {}

    fun onEpisodeChange(f: (MicrodramaVideo) -> Unit) { episodeChange = f }
    fun onFavoriteToggle(f: (Boolean) -> Unit) { favoriteToggle = f }
    fun onRequireEntitlement(f: (RecommendationAction?) -> Unit) { requireEntitlement = f }
    fun onShowRecommendation(f: (RecommendationAction?) -> Unit) { showRecommendation = f }
    fun onError(f: (Error, MicrodramaVideo) -> Unit) { error = f }
    fun onPlaybackStateChange(f: (PlaybackState, PlaybackStats, MicrodramaVideo) -> Unit) { playbackStateChange = f }
    fun onBackButtonPressed(f: () -> Unit) { backButtonPressed = f }
    fun onShareButtonPressed(f: () -> Unit) { shareButtonPressed = f }
}

@Composable
fun MicroDramaView(state: MicrodramaState, config: PlayerConfig, callbacks: MicroDramaCallbacks.() -> Unit) {
    val on = MicroDramaCallbacks().apply(callbacks)
    val video = state.videos.firstOrNull()
    val playing = video != null && (video.isEntitledToPlay || state.userStatus.isSubscribed)
    LaunchedEffect(video) {
        if (video == null) return@LaunchedEffect
        on.episodeChange(video)
        if (playing) on.playbackStateChange(PlaybackState.STARTED, PlaybackStats(0.0, 0.0, 0.0, 0.0), video)
        else on.requireEntitlement(RecommendationAction.SUBSCRIBE)
    }
    Column(Modifier.fillMaxSize().background(Color(0xFF101020)).padding(24.dp)) {
        Text(state.metadata.title, color = Color.White, fontSize = 28.sp)
        state.metadata.description?.let { Text(it, color = Color.LightGray, fontSize = 18.sp) }
        Text(video?.let { "Episode ${it.episodeNumber}: ${it.title ?: it.mediaUrl}" } ?: "No episodes", color = Color.White, fontSize = 22.sp)
        Text(if (video == null) "" else if (playing) "Playing" else "Locked: subscribe to watch",
            color = if (playing) Color(0xFF4CAF50) else Color(0xFFFFC107), fontSize = 22.sp)
        Text("${state.videos.size} episodes" + if (state.userStatus.isFavorite) " · favourite" else "", color = Color.LightGray, fontSize = 18.sp)
    }
}
