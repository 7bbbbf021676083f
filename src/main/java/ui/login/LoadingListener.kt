package ui.login

/**
 * A host that shows and hides the loading screen and runs the force-update check for its content.
 */
interface LoadingListener {
    fun checkForForceUpdate()

    fun dismissLoadingScreen()

    fun showLoadingScreen()
}
