package com.ixletor.vstb7.cast

import media.PlayerState
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The SDK's cast manager on a session with the stand-in device. (One test: the media router keeps
 * its state from one app to the next.)
 */
@RunWith(RobolectricTestRunner::class)
class CastManagerTest {

    /** The receiver has no media: its status leaves the player idle, not ended. */
    @Test
    fun aSessionWithNoMediaIsNotEnded() {
        AppRun.useStandInServer()
        val device = AppRun.installCastDevice()
        // The app's cast context is up, as its screens start it.
        assertTrue(OnDemandApp.instance.chromecastMediator.chromecastServicesAvailable)
        val manager = CastManager(OnDemandApp.instance)
        assertTrue(AppRun.pumpUntil { manager.castContext != null })
        AppRun.selectCastRoute(device)
        assertTrue(AppRun.pumpUntil { manager.messageHandler != null })
        AppRun.pumpUntil(500) { false }
        manager.castContext!!.sessionManager.currentCastSession!!.remoteMediaClient!!.requestStatus()
        AppRun.pumpUntil(1000) { false }
        assertEquals(PlayerState.IDLE, manager.messageHandler!!.playbackState)
    }
}
