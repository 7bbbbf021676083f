package nz.co.obretor.ondemand.ui.webview

import android.content.Intent
import android.view.View
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.phone.android.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The in-app browser's controls. */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    /** Opened without a URL, the screen shows no page, and Done still closes it. */
    @Test
    fun doneClosesTheBrowserOpenedWithoutAUrl() {
        AppRun.useStandInServer()
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, Intent()).setup().get()
        activity.findViewById<View>(R.id.webview_activity_done).performClick()
        assertTrue(activity.isFinishing)
    }
}
