package nz.co.obretor.ondemand.support.ads.openmeasurement

import ad.verification.AdVerificationParser
import ad.verification.OpenMeasurementVerificationScript
import android.content.Context
import android.view.View
import com.iab.omid.library.tvnzconz.adsession.AdEvents
import com.iab.omid.library.tvnzconz.adsession.AdSession
import com.iab.omid.library.tvnzconz.adsession.AdSessionContext
import com.iab.omid.library.tvnzconz.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.tvnzconz.adsession.Partner
import com.iab.omid.library.tvnzconz.adsession.VerificationScriptResource
import com.iab.omid.library.tvnzconz.adsession.media.InteractionType
import com.iab.omid.library.tvnzconz.adsession.media.MediaEvents
import com.iab.omid.library.tvnzconz.adsession.media.VastProperties
import java.net.URL

/**
 * Open Measurement for one ad: its verification scripts (from the VMAP's AdVerifications, see
 * [AdVerificationParser]) are handed to an OM ad session over the player's view, which is told that the ad
 * loaded, was seen, started (with its duration), was clicked and completed.
 */
class OpenMeasurementAdLogger(context: Context, val scripts: Array<OpenMeasurementVerificationScript>) {
    private val partner = AdVerificationParser.partner
        ?: Partner(context.packageName, context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "")
    var adSession: AdSession? = null
        private set
    private var mediaEvents: MediaEvents? = null

    fun startAdSession(adView: View, friendlyObstructions: Array<Pair<View, FriendlyObstructionPurpose>>, position: OpenMeasurementPosition, durationMs: Int) {
        val resources = scripts.map {
            VerificationScriptResource.createVerificationScriptResourceWithParameters(it.vendorKey, URL(it.resourceUrl), it.verificationParameters)
        }
        val session = AdSession.createAdSession(
            AdSessionContext.createNativeAdSessionContext(partner, AdVerificationParser.omidServiceScript, resources, null, null)
        )
        session.registerAdView(adView)
        friendlyObstructions.forEach { session.addFriendlyObstruction(it.first, it.second, null) }
        val adEvents = AdEvents.createAdEvents(session)
        // Media events are created before the session starts, as OM requires.
        val media = MediaEvents.createMediaEvents(session)
        session.start()
        adEvents.loaded(VastProperties.createVastPropertiesForNonSkippableMedia(true, position.position))
        adEvents.impressionOccurred()
        media.start(durationMs / 1000f, 1f)
        adSession = session
        mediaEvents = media
    }

    fun reportClick() {
        mediaEvents?.adUserInteraction(InteractionType.CLICK)
    }

    fun onAdCompleted() {
        mediaEvents?.complete()
        adSession?.finish()
        mediaEvents = null
    }
}
