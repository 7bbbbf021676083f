/*
 * Parses a VAST XML string into a map of Ad elements keyed by their id attribute, then extracts
 * Open Measurement verification script entries for one ad from that map. loadAds fills the shared
 * map and must run before getVerificationScripts. Each load clears the map first, so lookups see
 * only ads from the latest document. Extraction walks the ad's AdVerifications elements and keeps
 * JavaScriptResource elements whose apiFramework is omid, pairing each resource text with its
 * parent's vendor attribute and the first VerificationParameters text under that parent.
 * getDuration works on a separately parsed Ad model, not on the map.
 */
package ad.verification

import com.brightcove.iabparser.vast.Ad
import com.iab.omid.library.tvnzconz.adsession.Partner
import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * Helper class to extract Open Measurement verification scripts from a VAST document.
 */
internal object AdVerificationParser {

    var omidServiceScript: String? = null

    var partner: Partner? = null

    /**
     * Replaced on every loadAds call; when an id appears twice, the later ad in document order is
     * kept.
     */
    private val adsById = mutableMapOf<String, Element>()

    /**
     * Reads a VAST XML string into a map of <id, Element> which can be used for ad lookup.
     */
    fun loadAds(vastXml: String?) {
        // Clearing first means a null input, or a parse that throws, leaves no ads from an earlier
        // load.
        adsById.clear()
        val inputStream = vastXml?.toByteArray(StandardCharsets.UTF_8)
            ?.let { vastBytes -> ByteArrayInputStream(vastBytes) }

        if (inputStream != null) {
            val documentBuilderFactory = DocumentBuilderFactory.newInstance()
            try {
                // Turns off external general and parameter entity resolution; a factory that
                // rejects these features throws ParserConfigurationException, which is swallowed
                // so parsing still goes ahead.
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (e: ParserConfigurationException) {
                // The parser does not support these features and is used as it is.
            }
            val documentBuilder = documentBuilderFactory
                .newDocumentBuilder()
            // SAX and IO errors from parsing propagate to the caller.
            val document = documentBuilder.parse(inputStream)
            document.documentElement.normalize()

            /*
             * Insert all ads into the adsById map.
             */
            document.getElementsByTagName("Ad")?.let {
                // getElementsByTagName matches Ad elements at any depth, in document order.
                for (i in 0 until it.length) {
                    val item = it.item(i)
                    if (item.nodeType == Node.ELEMENT_NODE) {
                        val element = item as Element
                        val inLine = element.getElementsByTagName("InLine")
                        if (inLine != null) {
                            val id = element.getAttribute("id")
                            adsById[id] = element
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns an empty array when adId is not in the map, for instance before loadAds has run.
     * Both tag searches below reach descendants at any depth, and the result keeps document order.
     */
    fun getVerificationScripts(adId: String): Array<OpenMeasurementVerificationScript> {
        // Find the ad.
        val ad = adsById[adId]

        // Find all verifications.
        val adVerifications = ad?.getElementsByTagName("AdVerifications")
        val verifications = mutableListOf<OpenMeasurementVerificationScript>()

        if (adVerifications != null) {
            // For each Verification.
            for (i in 0 until adVerifications.length) {
                val adVerification = adVerifications.item(i)
                if (adVerification.nodeType == Node.ELEMENT_NODE) {
                    // Find all JavaScriptResource scripts.
                    val javaScriptResources = (adVerification as Element).getElementsByTagName("JavaScriptResource")
                    if (javaScriptResources != null) {
                        for (j in 0 until javaScriptResources.length) {
                            val javaScriptResource = javaScriptResources.item(j)
                            if (javaScriptResource.nodeType == Node.ELEMENT_NODE) {
                                val resource = javaScriptResource as? Element
                                // The safe cast plus this equality check also skips anything that
                                // is not an element; apiFramework must equal omid exactly, case
                                // included.
                                if (resource?.getAttribute("apiFramework") == "omid") {
                                    val resourceUrl = resource.textContent
                                    val vendorKey = ((javaScriptResource as Element).parentNode as Element)
                                        .getAttribute("vendor")
                                    // Searches every descendant of the resource's parent, so only
                                    // the first VerificationParameters there is used, with
                                    // surrounding whitespace trimmed; finding none gives null.
                                    val verificationsParametersElement = ((javaScriptResource.parentNode as Element)
                                        .getElementsByTagName("VerificationParameters"))
                                    val verificationsParametersNode = verificationsParametersElement?.item(0)
                                    val verificationParameters =
                                        if (verificationsParametersElement != null && verificationsParametersNode != null) {
                                            verificationsParametersNode.textContent?.trim()
                                        } else {
                                            null
                                        }
                                    // Resources with empty text are skipped, so an ad with no
                                    // usable script yields no entry.
                                    if (resourceUrl != null && resourceUrl.isNotEmpty()) {
                                        verifications.add(
                                            OpenMeasurementVerificationScript(
                                                vendorKey,
                                                resourceUrl,
                                                verificationParameters
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return verifications.toTypedArray()
    }

    /**
     * Returns the first creative's linear duration, or 0 when the InLine, the creatives list, the
     * first creative or its linear part is missing.
     */
    fun getDuration(ad: Ad): Int {
        return ad.inLine?.let {
            it.creatives?.getOrNull(0)?.linear?.durationAsPosition
        } ?: 0
    }
}
