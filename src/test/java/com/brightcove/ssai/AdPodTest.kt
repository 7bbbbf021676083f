package com.brightcove.ssai

import com.brightcove.ssai.ad.AdBreak
import com.brightcove.ssai.ad.AdPod
import com.brightcove.ssai.timeline.block.AdBlock
import com.brightcove.ssai.timeline.block.ContentBlock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** SSAI ad pods as the timeline blocks hold them: which break and ad play at a position. */
class AdPodTest {

    @Test
    fun podFindsBreakAndSlateAtPositionAndBlocksKeepTheirSpan() {
        val first = AdBreak.createSlate(0, 30_000)
        val second = AdBreak.createSlate(60_000, 90_000)
        val pod = AdPod.create(0).apply { addAdBreak(first); addAdBreak(second) }
        // the pod spans from its first start to its last end, the gap between breaks included
        assertEquals(90_000, pod.duration)
        assertSame(second, pod.getAdBreakAt(75_000))
        assertNull(pod.getAdBreakAt(45_000))
        assertTrue(pod.getAdAt(30_000)!!.isLinear && first.isSlate)

        val block = AdBlock(pod)
        // a fixed ad block takes no updates; a fixed content block neither, a dynamic one does
        block.updateDuration(1)
        block.updateAdPod(AdPod.empty())
        assertEquals(90_000, block.duration)
        assertSame(pod, block.adPod)
        assertEquals(5_000, ContentBlock.create(5_000, 0, 0).apply { updateDuration(7_000) }.duration)
        assertEquals(7_000, ContentBlock.createDynamicBlock().apply { updateDuration(7_000) }.duration)
    }
}
