package nz.co.obretor.ondemand.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.profiles.ProfilesActivity
import nz.co.obretor.ondemand.ui.base.BaseActivity

/**
 * The signed-in user's home screen.
 */
class HomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        if (savedInstanceState == null && intent.getBooleanExtra(EXTRA_SHOW_PROFILES, false)) {
            startActivity(Intent(this, ProfilesActivity::class.java))
        }
    }

    /** Shows the bar over the top of home again (pages call this as they scroll back up). */
    fun showHeader() {
        findViewById<View>(R.id.home_header)?.visibility = View.VISIBLE
    }

    /** Hides the bar over the top of home (pages call this as they scroll down). */
    fun hideHeader() {
        findViewById<View>(R.id.home_header)?.visibility = View.GONE
    }

    companion object {
        const val EXTRA_AUTO_PLAY = "extra_auto_play"
        const val EXTRA_NEW_LOGIN = "extra_new_login"
        const val EXTRA_SHOW_PROFILES = "extra_show_profiles"

        fun newIntent(context: Context, autoPlay: Boolean, isNewLogin: Boolean): Intent {
            return Intent(context, HomeActivity::class.java)
                .putExtra(EXTRA_AUTO_PLAY, autoPlay)
                .putExtra(EXTRA_NEW_LOGIN, isNewLogin)
        }

        /**
         * Home as a new task, showing the profile chooser first when [showProfiles] is set.
         */
        fun createIntent(context: Context, showProfiles: Boolean, isNewLogin: Boolean): Intent {
            return Intent(context, HomeActivity::class.java)
                .putExtra(EXTRA_SHOW_PROFILES, showProfiles)
                .putExtra(EXTRA_NEW_LOGIN, isNewLogin)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }
}
