package nz.co.obretor.ondemand.support.ads.openmeasurement

import com.iab.omid.library.tvnzconz.adsession.media.Position

/** Where an ad plays in the content: [label] is the ad type Nielsen is told, [position] the one Open Measurement is. */
enum class OpenMeasurementPosition(val label: String, val position: Position) {
    PREROLL("preroll", Position.PREROLL),
    MIDROLL("midroll", Position.MIDROLL),
    POSTROLL("postroll", Position.POSTROLL)
}
