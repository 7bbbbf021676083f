/*
 * Help screen that places the fragment from HelpFragmentFactory in the home container on a white
 * background. The menu and title are handled by the base activity.
 */
package nz.co.obretor.ondemand.ui.help

import android.graphics.Color
import android.os.Bundle
import nz.co.obretor.ondemand.R
import nz.co.obretor.ondemand.ui.home.BaseActivityWithMenu

class FAQActivity : BaseActivityWithMenu() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_home)

        super.onCreate(savedInstanceState)

        window.decorView.setBackgroundColor(Color.WHITE)

        // After recreation, the fragment manager restores the fragment that was added before, so
        // it is only added when there is no saved state.
        if (savedInstanceState == null) {
            // at first load, show content
            supportFragmentManager.beginTransaction()
                    .replace(R.id.home_activity_container, HelpFragmentFactory.create())
                    .commit()
        }

    }

    override fun getTitleText(): String {
        return resources.getString(R.string.help)
    }

}
