/*
 * Builds VMAP documents from string templates (an ad with its creatives, and a break wrapping
 * ads), parses them with Brightcove's VMAP parser and checks offsets, types and durations. It then
 * passes the same XML to AdVerificationParser and checks its per-ad lookups. The later tests edit
 * the generated text with replace, so they depend on the exact spelling the templates produce.
 */
package ad.verification

import com.brightcove.iabparser.vmap.AdBreak
import com.brightcove.iabparser.vmap.VMAP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The example of README's "Ads": a VMAP response with two ad breaks (VAST inline, one ad carrying
 * an AdVerifications extension) parsed into breaks and durations, and the OM verification scripts
 * that AdVerificationParser finds in it. Prints what it reads.
 */
class VmapAdsTest {

    /**
     * Each pair is a creative id and its Duration text; the creative's adId is that id prefixed
     * with a-, and ext lands inside Extensions, empty by default.
     */
    private fun ad(id: String, vararg creatives: Pair<String, String>, ext: String = "") = """
        <Ad id="$id"><InLine><AdSystem>GAM</AdSystem><AdTitle>$id</AdTitle>
          <Creatives>${creatives.joinToString("") { (cid, d) ->
              """<Creative id="$cid" adId="a-$cid"><Linear><Duration>$d</Duration>
                 <VideoClicks><ClickThrough><![CDATA[https://example.org/$cid]]></ClickThrough></VideoClicks>
                 </Linear></Creative>""" }}</Creatives>
          <Extensions>$ext</Extensions></InLine></Ad>"""

    /**
     * Wraps the ads in one VAST 3.0 document inside VASTAdData and gives the break a single
     * breakStart tracking event; with no ads the VAST element is left empty.
     */
    private fun adBreak(offset: String, id: String, vararg ads: String) = """
        <vmap:AdBreak timeOffset="$offset" breakType="linear" breakId="$id">
          <vmap:AdSource id="$id-src" allowMultipleAds="true">
            <vmap:VASTAdData><VAST version="3.0">${ads.joinToString("")}</VAST></vmap:VASTAdData>
          </vmap:AdSource>
          <vmap:TrackingEvents><vmap:Tracking event="breakStart"><![CDATA[https://example.org/t]]></vmap:Tracking></vmap:TrackingEvents>
        </vmap:AdBreak>"""

    /**
     * The parameters' CDATA keeps spaces around the JSON, which the expected script below has
     * without them.
     */
    private val omid = """<Extension type="AdVerifications"><AdVerifications>
          <Verification vendor="measure.example-omid">
            <JavaScriptResource apiFramework="omid" browserOptional="true"><![CDATA[https://cdn.example.org/omid-validation.js]]></JavaScriptResource>
            <VerificationParameters><![CDATA[ {"k":"v"} ]]></VerificationParameters>
          </Verification></AdVerifications></Extension>"""

    /**
     * A preroll whose ad-1 has two creatives, 15 s and 30.5 s, plus the verification extension,
     * and a midroll at ten minutes with one 20 s creative.
     */
    private val xml = """<?xml version="1.0" encoding="UTF-8"?>
        <vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
        ${adBreak("start", "preroll", ad("ad-1", "c1" to "00:00:15", "c2" to "00:00:30.500", ext = omid))}
        ${adBreak("00:10:00.000", "midroll-1", ad("ad-2", "c3" to "00:00:20"))}
        </vmap:VMAP>"""

    @Test
    fun vmapIntoBreaksDurationsAndVerificationScripts() {
        val vmap = VMAP(xml).apply { parse() }
        val breaks = vmap.adBreakList
        for (b in breaks) {
            println("break ${b.breakId}: at ${b.timeOffsetAsPosition} ms, ${b.creativeInfoList.size} creatives, ${b.duration} ms")
        }
        assertEquals(listOf("preroll", "midroll-1"), breaks.map { it.breakId })
        // start reads as 0, and 00:10:00.000 as 10 × 60 × 1000 = 600000 ms.
        assertEquals(listOf(0, 600_000), breaks.map { it.timeOffsetAsPosition })
        assertEquals(AdBreak.Type.LINEAR, breaks[1].typeAsEnum)
        // the break's duration is the sum of its creatives'
        assertEquals(listOf(45_500, 20_000), breaks.map { it.duration })
        assertEquals(listOf("a-c1", "a-c2"), breaks[0].creativeInfoList.map { it.adId })
        assertEquals("breakStart", breaks[0].trackingEvents.trackingEvents[0].event)

        // The parser gets the raw document text from the VMAP object; every lookup by ad id below
        // comes after this load.
        AdVerificationParser.loadAds(vmap.vmapXml)
        val ads = breaks.flatMap { it.adSource.vastAdData.vast.adList }
        for (ad in ads) {
            val scripts = AdVerificationParser.getVerificationScripts(ad.id)
            println("ad ${ad.id}: ${AdVerificationParser.getDuration(ad)} ms, scripts ${scripts.toList()}")
        }
        // the duration of an ad is its first creative's
        assertEquals(listOf(15_000, 20_000), ads.map { AdVerificationParser.getDuration(it) })
        // Only ad-1 carries the extension: its vendor, script URL and trimmed parameters make one
        // script.
        assertEquals(
            listOf(OpenMeasurementVerificationScript("measure.example-omid", "https://cdn.example.org/omid-validation.js", """{"k":"v"}""")),
            AdVerificationParser.getVerificationScripts("ad-1").toList()
        )
        assertTrue(AdVerificationParser.getVerificationScripts("ad-2").isEmpty())
        assertEquals("https://example.org/c3", ads[1].inLine.creatives[0].linear.videoClicks.clickThrough.textAsUri.toString())
    }

    @Test
    fun postRollAndBadOffsets() {
        // Three breaks: end with a 5 s creative, position notation #2 with an ad that has no
        // creatives, and the unreadable offset soon with no ads.
        val doc = """<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
            ${adBreak("end", "post", ad("ad-3", "c4" to "00:00:05"))}${adBreak("#2", "pos", ad("ad-4"))}${adBreak("soon", "bad")}</vmap:VMAP>"""
        val breaks = VMAP(doc).apply { parse() }.adBreakList
        assertEquals(AdBreak.POST_ROLL_TIME_OFFSET, breaks[0].timeOffsetAsPosition)
        // position notation and unreadable offsets are kept (not strict) as negative offsets
        assertEquals(listOf(AdBreak.OffsetType.POSITION, AdBreak.OffsetType.TIME), breaks.drop(1).map { it.offsetType })
        // #2 keeps its number as -2 while soon becomes -1; as positions both read -1.
        assertEquals(listOf(-2L, -1L), breaks.drop(1).map { it.timeOffsetUs })
        assertEquals(listOf(-1, -1), breaks.drop(1).map { it.timeOffsetAsPosition })
        // an ad without creatives lasts 0
        assertEquals(0, AdVerificationParser.getDuration(breaks[1].adSource.vastAdData.vast.adList[0]))
        // a break that lists several types is read (not strict) as one of an unsupported type
        val listed = VMAP(doc.replace("breakType=\"linear\"", "breakType=\"linear,nonlinear\"")).apply { parse() }.adBreakList
        // The replace changes all three breaks; only the first is checked.
        assertEquals(AdBreak.Type.UNSUPPORTED, listed[0].typeAsEnum)
    }

    @Test
    fun emptyVastElementsLeaveTheBreakWithoutAVast() {
        // An empty break's text contains the empty VAST element verbatim, so the first replace
        // leaves VASTAdData empty and the second renames it to VASTData with nothing inside.
        val doc = """<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
            ${adBreak("start", "pre").replace("<VAST version=\"3.0\"></VAST>", "")}
            ${adBreak("end", "post").replace("VASTAdData><VAST version=\"3.0\"></VAST></vmap:VASTAdData", "VASTData></vmap:VASTData")}</vmap:VMAP>"""
        val breaks = VMAP(doc).apply { parse() }.adBreakList
        assertEquals(listOf("pre", "post"), breaks.map { it.breakId })
        assertEquals(null, breaks[0].adSource.vastAdData.vast)
        assertEquals(null, breaks[1].adSource.vastData.vast)
    }
}
