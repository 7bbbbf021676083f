/*
 * Customises the Cast SDK's full-screen controller screen. After the base class builds its layout,
 * the ad label is hidden, and the options menu gets the app's expanded_controls entries with a
 * Cast button wired into mediaRouteItem. CastModule.startCastControlActivity opens this screen.
 */
package com.player.views

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.R
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import nz.co.obretor.ondemand.phone.android.R.id as ItemIds
import nz.co.obretor.ondemand.phone.android.R.menu as MenuIds

class ExpandedControlsActivity : ExpandedControllerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hide the AD label if present
        val adLabel = findViewById<TextView>(R.id.ad_label)
        // The ?. skips this step when the layout has no such view.
        adLabel?.visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate menu
        super.onCreateOptionsMenu(menu)
        // Inflated after the base menu, so these items are added alongside whatever the superclass
        // put there.
        menuInflater.inflate(MenuIds.expanded_controls, menu)

        /**
         * Show MediaRouteButton
         */
        CastButtonFactory.setUpMediaRouteButton(this, menu, ItemIds.mediaRouteItem)

        // Returning true makes the menu display.
        return true
    }
}
