package nz.co.obretor.ondemand.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.home.ClickAction
import nz.co.obretor.ondemand.phone.android.R

/**
 * A screen of the signed-in app: its toolbar's logo leads home.
 */
abstract class BaseHomeActivity : BaseActivityWithMenu() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.home_activity_logo)?.setOnClickListener(ClickAction(this, 0))
    }

    /**
     * The logo was tapped: back to home, on its first tab.
     */
    open fun handleClick() {
        startActivity(Intent(this, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }
}
