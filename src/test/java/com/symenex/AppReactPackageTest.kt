/*
 * Runs three tests against the React Native modules and view managers that MainApplication
 * registers, reached through an RnHost and driven by advancing the main looper by hand. The splash
 * test reads the module's state before and after MainActivity starts. The time test turns
 * JavaScript's listener on and then stops the timer. The EPG test builds a view as the UI manager
 * does and checks where its current-time line sits.
 */
package com.symenex

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.PixelUtil
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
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
    /**
     * JUnit makes a new instance for each test, so each test gets its own host and its emitted
     * list starts empty.
     */
    private val host = RnHost(RuntimeEnvironment.getApplication())

    /**
     * Runs the main looper's tasks that fall due within ms of simulated time, so posted and
     * delayed work runs without real waiting.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun splashStateIsResetAtLaunchThenFailsWithoutAStoredVideo() {
        val splash = host.module<SplashVideoModule>("SplashVideoModule")
        // No looper idling happens here, so the promise must settle inside getSplashState itself;
        // otherwise result is null and the !! fails the test.
        val atLaunch = RnHost.Settled().also { splash.getSplashState(it) }.result!!
        assertTrue(atLaunch, "status=unknown" in atLaunch && "reason=app_launch_reset" in atLaunch)

        // With no video file written, starting MainActivity moves the state on to failed.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(100)
        val state = RnHost.Settled().also { splash.getSplashState(it) }.result!!
        assertTrue(state, "status=failed" in state && "reason=video_not_found" in state)
        // single() requires exactly one emitted event, the status change, across the whole test.
        assertTrue(host.emitted.toString(), host.emitted.single().startsWith("SplashStatusChanged"))
        assertNull(activity.supportFragmentManager.findFragmentByTag("VideoDialogFragment"))
    }

    @Test
    fun timeTicksReachJavaScriptOnlyWhileItListens() {
        val time = host.module<TimeModule>("TimeModule")
        // Two intervals pass with no listener added, and the assertion below shows that no tick
        // reaches JavaScript.
        time.startTimeManager(1000.0)
        idle(2000)
        assertEquals(0, host.emitted.size)

        time.addListener("onTimeManagerTick")
        // At a 1000 ms interval, 3000 ms of looper time gives three ticks once the listener is
        // added.
        idle(3000)
        assertEquals(3, host.emitted.count { it.startsWith("onTimeManagerTick") })

        time.stopTimeManager()
        // Three more seconds after the stop add nothing, so the total stays at the three earlier
        // ticks.
        idle(3000)
        assertEquals(3, host.emitted.size)
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun epgGivenItsChannelsInItsFirstPropsOpensAtTheCurrentTime() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val manager = host.viewManagers.getValue("EPGView") as ViewManager<View, *>
        // As React Native does: the view made and given its props, then attached and laid out.
        val epg = manager.createView(1, ThemedReactContext(host.context, activity), null, null, JSResponderHandler()) as ViewGroup
        // The programme starts three hours ago and runs for twelve, so the current time falls
        // inside it.
        val start = System.currentTimeMillis() - 3 * 3_600_000L
        // The channels are nested under a "props" key, and all times are epoch milliseconds passed
        // as doubles, as JavaScript numbers are.
        manager.updateProperties(epg, ReactStylesDiffMap(JavaOnlyMap.of("props", JavaOnlyMap.of("channels", JavaOnlyArray.of(
            JavaOnlyMap.of("id", "c1", "name", "One", "programs", JavaOnlyArray.of(JavaOnlyMap.of("id", "p1", "title", "All Day",
                "startTime", start.toDouble(), "endTime", (start + 12 * 3_600_000L).toDouble()))))))))
        activity.addContentView(epg, FrameLayout.LayoutParams(1080, 1200))
        // Measure and layout with exact 1080x1200 specs stand in for the layout pass of a device.
        epg.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        epg.layout(0, 0, 1080, 1200)
        idle(500)

        // The current time's line stands the default left padding (20dp) in from the grid's edge.
        val nowLine = (epg.getChildAt(1) as ViewGroup).getChildAt(1)
        assertEquals(View.VISIBLE, nowLine.visibility)
        // The line's translationX must be within 2dp of 20dp, both converted to pixels at the
        // test's display density.
        assertEquals(PixelUtil.toPixelFromDIP(20f), nowLine.translationX, PixelUtil.toPixelFromDIP(2f))
    }
}
