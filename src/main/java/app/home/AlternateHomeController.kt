package app.home

import android.os.Bundle
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.home.HomeController

/**
 * The home tab whose top tabs stay in place: no collapsing app bar, the page scroll alone fires
 * the collapse and expand events.
 */
class AlternateHomeController @JvmOverloads constructor(args: Bundle = Bundle()) : HomeController(args) {

    override fun getLayoutResId(): Int {
        return R.layout.controller_home_alternate
    }
}
