/*
 * Turns a tap into a request to open an external page: the URL given at construction is put in a
 * bundle under "extra_url", attached to a NavigateEvent for the EXTERNAL_LINK screen, and handed
 * to OnDemandApp.postEvent, whichever action value was passed.
 */
package settings

import android.view.View

import androidx.core.os.bundleOf

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent

class ExternalLinkClickListener constructor(private val url:String,
                                            private val action: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val args = bundleOf("extra_url" to url)
                val event = NavigateEvent.createFrom(NavigateEvent.Screen.EXTERNAL_LINK).apply {
                    setExtras(args)
                }
                OnDemandApp.postEvent(event)
            }
            else -> {
                val args = bundleOf("extra_url" to url)
                val event = NavigateEvent.createFrom(NavigateEvent.Screen.EXTERNAL_LINK).apply {
                    setExtras(args)
                }
                OnDemandApp.postEvent(event)
            }
        }
    }

}
