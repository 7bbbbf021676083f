/*
 * Lists the four post-play states: initial, displaying, dismissed and go back.
 */
package nz.co.obretor.ondemand.ui.video.plugins

enum class PostPlayState {
    INITIAL,
    DISPLAYING,
    DISMISSED,
    GO_BACK
}
