// Stand-in for the vstb7 SDK's background audio service (the SDK runtime is not here): it records that audio
// playback may go on in the background; there is no player process to keep alive here.
package audio

object AudioService {
    @Volatile var isStarted = false
        private set

    fun start() { isStarted = true }
}
