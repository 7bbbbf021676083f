/*
 * Handles a tap on a hero tile by sending click tracking and then posting a navigation event.
 * Tracking runs only when the controller has both a tracker and a page name. A v1 bundle is sent
 * only when the controller has no segment, and a v2 bundle whenever the tile carries v2 analytics.
 * Navigation follows in every case, even when tracking stops early. It picks a news video screen,
 * a media item screen, or the tile's own media item, in that order.
 */
package news.video

import android.view.View
import app.presenter.AnalyticsParams
import j8.c_2
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsParam
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.events.NavigateEvent.Screen
import nz.co.obretor.ondemand.play.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.HeroTile
import nz.co.obretor.ondemand.ui.news.NewsController

class HeroClickListener(
    val showVideo: ShowVideo?,
    val newsVideo: NewsVideo?,
    val controller: NewsController,
    val hero: HeroTile
) : View.OnClickListener
{
    override fun onClick(view: View)
    {
        // A show video wins over a news video when both are present, so item is null only when
        // both are.
        val item = (showVideo ?: newsVideo)

        // Analytics on the watch action take priority. The tile's own analytics are used when the
        // watch action or its analytics are absent.
        val analytics = (hero.watchAction?.analytics ?: hero.analytics)
        val analyticsV2 = (hero.watchAction?.analyticsV2 ?: hero.analyticsV2)

        val analyticsTracker = controller.analyticsTracker
        // A missing v1 bundle skips the rest of the tracking, but not the navigation
        run tracking@{
            if (analyticsTracker != null && controller.pageName != null)
            {
                // One params object feeds both the v1 and the v2 bundles, so both report the same
                // module position.
                val params = AnalyticsParams(controller.hero, analyticsTracker)
                // A non-null segment on the controller suppresses only the v1 event; the v2 check
                // below does not depend on it.
                if (controller.segment == null && analytics != null)
                {
                    val bundle = SegmentAnalyticsBundle.findEventBundle(
                        AnalyticsEvent.ClickContentLink,
                        analytics
                    ) ?: return@tracking

                    // Params are merged into the bundle's own properties, so their values replace
                    // any matching keys the bundle came with. Nothing is added when properties is
                    // null.
                    bundle.properties?.putAll(params.forEvent(AnalyticsEvent.ClickContentLink))

                    // Constant item position, plus the module position
                    if (bundle.properties?.containsKey(AnalyticsParam.ItemPosition.key) == true)
                    {
                        bundle.properties?.put(AnalyticsParam.ItemPosition.key, "1")
                    }
                    if (bundle.properties?.containsKey(AnalyticsParam.ModulePosition.key) == true)
                    {
                        bundle.properties?.put(
                            AnalyticsParam.ModulePosition.key,
                            params.position().toString()
                        )
                    }

                    Segment.instance.track(
                        AppGlobals.application.application,
                        bundle,
                        useV2 = false
                    )
                }

                if (analyticsV2 != null)
                {
                    val segmentV2Bundle = SegmentAnalyticsBundle.findEventBundle(
                        AnalyticsEvent.ClickContentLink,
                        analyticsV2,
                        useV2 = true
                    )

                    // A missing v2 bundle only skips v2 tracking. Unlike the v1 case, it does not
                    // leave the tracking block, though nothing follows it there anyway.
                    if (segmentV2Bundle != null)
                    {
                        // The v2 properties are keyed by analyticsName, where the v1 properties
                        // use key.
                        segmentV2Bundle.properties?.putAll(params.forEventV2(AnalyticsEvent.ClickContentLink))

                        // Constant item position, plus the module position
                        if (segmentV2Bundle.properties?.containsKey(AnalyticsParam.ItemPosition.analyticsName) == true)
                        {
                            segmentV2Bundle.properties?.put(
                                AnalyticsParam.ItemPosition.analyticsName,
                                (1).toString()
                            )
                        }
                        if (segmentV2Bundle.properties?.containsKey(AnalyticsParam.ModulePosition.analyticsName) == true)
                        {
                            segmentV2Bundle.properties?.put(
                                AnalyticsParam.ModulePosition.analyticsName,
                                params.position().toString()
                            )
                        }

                        Segment.instance.track(
                            AppGlobals.application.application,
                            segmentV2Bundle,
                            useV2 = true
                        )
                    }
                }
            }
        }

        // A news video goes to its own screen even though item prefers the show video. The whole
        // object is passed in the extras, alongside its href and id.
        if (newsVideo != null)
        {
            val event = NavigateEvent(
                1,
                Screen.NEWS_VIDEO,
                Screen.NEWS,
                newsVideo.href,
                newsVideo.id
            )
            event.extras.putSerializable("key.newsVideo", newsVideo)
            c_2.b().e(event)

        }
        else if (item != null)
        {
            // Reached only when newsVideo is null, so item here is always the show video.
            c_2.b()
                .e(NavigateEvent.fromMediaItem(item, Screen.NEWS))
        }
        else
        {
            // With neither video, the tile's own media item is reported as coming from the
            // other-belt screen. This branch posts through the app's event bus rather than
            // c_2.b(), and when the tile has no media item the posted argument is null.
            OnDemandApp.instance.eventBus
                .e(
                    hero.mediaItem?.let {
                        NavigateEvent.fromMediaItem(
                            it,
                            Screen.OTHER_BELT
                        )
                    }
                )
        }

    }
}
