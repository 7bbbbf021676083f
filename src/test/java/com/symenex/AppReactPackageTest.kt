package com.symenex

import android.os.Looper
import com.soltania.TimeModule.TimeModule
import com.symenex.splash.SplashVideoModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The React Native program's modules, taken from MainApplication's packages as React Native takes them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, instrumentedPackages = ["com.facebook.react.internal.featureflags", "com.facebook.react.bridge"],
    shadows = [RnHost.ShadowSoLoader::class, RnHost.ShadowReactInstanceManager::class, RnHost.ShadowArguments::class,
        RnHost.ShadowWritableNativeMap::class])
class AppReactPackageTest {
    private val host = RnHost(RuntimeEnvironment.getApplication())

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun splashStateIsResetAtLaunchThenFailsWithoutAStoredVideo() {
        val splash = host.module<SplashVideoModule>("SplashVideoModule")
        val atLaunch = RnHost.Settled().also { splash.getSplashState(it) }.result!!
        assertTrue(atLaunch, "status=unknown" in atLaunch && "reason=app_launch_reset" in atLaunch)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(100)
        val state = RnHost.Settled().also { splash.getSplashState(it) }.result!!
        assertTrue(state, "status=failed" in state && "reason=video_not_found" in state)
        assertTrue(host.emitted.toString(), host.emitted.single().startsWith("SplashStatusChanged"))
        assertNull(activity.supportFragmentManager.findFragmentByTag("VideoDialogFragment"))
    }

    @Test
    fun timeTicksReachJavaScriptOnlyWhileItListens() {
        val time = host.module<TimeModule>("TimeModule")
        time.startTimeManager(1000.0)
        idle(2000)
        assertEquals(0, host.emitted.size)

        time.addListener("onTimeManagerTick")
        idle(3000)
        assertEquals(3, host.emitted.count { it.startsWith("onTimeManagerTick") })

        time.stopTimeManager()
        idle(3000)
        assertEquals(3, host.emitted.size)
    }
}
