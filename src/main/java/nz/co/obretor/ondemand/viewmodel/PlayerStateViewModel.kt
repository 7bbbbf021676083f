package nz.co.obretor.ondemand.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The state of the on-demand VideoPlayerActivity's player, as its VideoPlayerFragment reports it.
 */
class PlayerStateViewModel : ViewModel() {

    enum class PlayerUIState { LOADING, PLAYING, VIDEO_END }

    val state = MutableLiveData<PlayerUIState>()
}
