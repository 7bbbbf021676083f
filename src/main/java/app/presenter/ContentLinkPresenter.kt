package app.presenter

import events.ContentLinkEvent
import events.PageRefreshEvent
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsParam
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.play.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.Programme
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Turns a clicked content link into Segment tracking calls and an EventBus navigation post, using
 * the parent presenter for analytics properties and module position.
 */
abstract class ContentLinkPresenter(
    override val parentPresenter: AnalyticsParams
) : BasePresenter(parentPresenter) {

    /**
     * Handle the click of a [ContentLink].
     *
     * @param link    the [ContentLink] clicked
     * @param position the position of the [ContentLink] clicked.
     */
    fun handleLink(link: ContentLink?, position: Int) {
        // A null link is ignored, so nothing is tracked and nothing is posted.
        if (link == null) {
            return
        }

        //see if the link is a "more" link
        if (link.type == ":Internal:More:") {
            // Position is zero-based and analytics report it one-based, so position 0 is sent as
            // "1".
            val absolutePosition = position + 1

            //create the Segment bundle for the ClickMore event
            val clickMoreEvent = AnalyticsEvent.ClickMore
            // Properties are merged in order: link overrides, then ClickContentLink properties,
            // then ClickMore properties. On a shared key the later put wins.
            val segmentBundle = Segment.instance.createBundle(clickMoreEvent)

            //see if there are bundles within the **Content Link** that override the default Click More parameters (v1)
            link.analytics?.let { linkAnalytics ->
                SegmentAnalyticsBundle.findEventBundle(clickMoreEvent, linkAnalytics)?.let { eventBundle ->
                    eventBundle.properties?.let { segmentBundle.properties!!.putAll(it) }
                }
            }

            //fetch the *Content Link* specific properties for the Click Content Link analytics event and update the segment bundle
            val clickContentLinkProperties = parentPresenter.analyticsProperties(AnalyticsEvent.ClickContentLink)
            // The bundle from createBundle must carry a non-null properties map, or the !! throws.
            segmentBundle.properties!!.putAll(clickContentLinkProperties)

            //fetch the *Content Link* specific properties for the Click More event and update the segment bundle
            val clickMoreProperties = parentPresenter.analyticsProperties(clickMoreEvent)
            segmentBundle.properties!!.putAll(clickMoreProperties)

            segmentBundle.properties?.let {
                // The value is replaced only when the key is already present, so the position key
                // is never added.
                if (it.containsKey(AnalyticsParam.ItemPosition.key)) {
                    it[AnalyticsParam.ItemPosition.key] = absolutePosition.toString()
                }
            }

            segmentBundle.properties?.let {
                if (it.containsKey(AnalyticsParam.ModulePosition.key)) {
                    it[AnalyticsParam.ModulePosition.key] = parentPresenter.modulePosition.toString()
                }
            }

            //create the v2 Segment bundle for the ClickMore event
            val segmentBundleV2 = Segment.instance.createLogBundle(clickMoreEvent)

            //see if there are bundles within the **Content Link** that override the default Click More parameters (v2)
            link.analyticsV2?.let { linkAnalyticsV2 ->
                SegmentAnalyticsBundle.findEventBundle(clickMoreEvent, linkAnalyticsV2, true)?.let { eventBundle ->
                    eventBundle.properties?.let { segmentBundleV2.properties!!.putAll(it) }
                }
            }

            //fetch the *Content Link* specific properties for the Click Content Link analytics event and update the segment bundle
            val clickContentLinkPropertiesV2 = parentPresenter.analyticsV2Properties(AnalyticsEvent.ClickContentLink)
            segmentBundleV2.properties!!.putAll(clickContentLinkPropertiesV2)

            //fetch the *Content Link* specific properties for the Click More event and update the segment bundle
            val clickMorePropertiesV2 = parentPresenter.analyticsV2Properties(clickMoreEvent)
            segmentBundleV2.properties!!.putAll(clickMorePropertiesV2)

            // The v2 bundle is keyed by analyticsName, while the v1 bundle above is keyed by key.
            segmentBundleV2.properties?.let {
                if (it.containsKey(AnalyticsParam.ItemPosition.analyticsName)) {
                    it[AnalyticsParam.ItemPosition.analyticsName] = absolutePosition.toString()
                }
            }

            segmentBundleV2.properties?.let {
                if (it.containsKey(AnalyticsParam.ModulePosition.analyticsName)) {
                    it[AnalyticsParam.ModulePosition.analyticsName] = parentPresenter.modulePosition.toString()
                }
            }

            // Both bundles go to the same Segment key. The last flag is false for v1 and true for
            // v2.
            Segment.instance.track(AppGlobals.application.application, segmentBundle, false)
            Segment.instance.track(AppGlobals.application.application, segmentBundleV2, true)

            // A query string in link.link sends the user to HUB_SUB using href. Otherwise,
            // including a null link.link, it goes to CATEGORY using link.link.
            val isHubSub = link.link?.contains("?") ?: false
            if (isHubSub) {
                EventBus.getDefault().post(
                    NavigateEvent.createWithPath(NavigateEvent.Screen.HUB_SUB, link.href)
                )
            } else {
                EventBus.getDefault().post(
                    NavigateEvent.createWithPath(NavigateEvent.Screen.CATEGORY, link.link)
                )
            }
        } else{
            var basicMediaItem = link.realize()
            // If the link cannot be realized into a media item, nothing is tracked and nothing is
            // posted.
            if (basicMediaItem == null) {
                return
            }

            val absolutePosition = position + 1

            // a missing v1 event bundle also skips the v2 tracking
            run analytics@{
                // A null v1 analytics list skips only v1 tracking, and v2 still runs.
                link.analytics?.let { linkAnalytics ->
                    var clickContentLinkEvent = AnalyticsEvent.ClickContentLink
                    var eventBundle: SegmentAnalyticsBundle? = SegmentAnalyticsBundle.findEventBundle(clickContentLinkEvent, linkAnalytics)

                    // A default bundle is built only when the parent supplies properties.
                    // Otherwise tracking stops, but navigation below still happens.
                    if (eventBundle == null && parentPresenter.analyticsProperties(clickContentLinkEvent).isNotEmpty()) {
                        eventBundle = Segment.instance.createBundle(clickContentLinkEvent)
                    } else if (eventBundle == null) {
                        return@analytics
                    }

                    eventBundle?.let {
                        // Parent properties overwrite matching keys from the link's bundle.
                        it.properties?.putAll(parentPresenter.analyticsProperties(clickContentLinkEvent))

                        it.properties?.let { properties ->
                            if (properties.containsKey(AnalyticsParam.ItemPosition.key)) {
                                properties[AnalyticsParam.ItemPosition.key] = absolutePosition.toString()
                            }
                        }

                        it.properties?.let { properties ->
                            if (properties.containsKey(AnalyticsParam.ModulePosition.key)) {
                                properties[AnalyticsParam.ModulePosition.key] = parentPresenter.modulePosition.toString()
                            }
                        }

                        Segment.instance.track(AppGlobals.application.application, it, false)
                    }
                }

                link.analyticsV2?.let { linkAnalyticsV2 ->
                    var clickContentLinkEvent = AnalyticsEvent.ClickContentLink
                    // The trailing true asks for the v2 bundle lookup, matching the v2 tracking
                    // flag below.
                    var eventBundle: SegmentAnalyticsBundle? = SegmentAnalyticsBundle.findEventBundle(clickContentLinkEvent, linkAnalyticsV2, true)

                    if (eventBundle == null && parentPresenter.analyticsV2Properties(clickContentLinkEvent).isNotEmpty()) {
                        eventBundle = Segment.instance.createLogBundle(clickContentLinkEvent)
                    } else if (eventBundle == null) {
                        return@analytics
                    }

                    eventBundle?.let {
                        it.properties?.putAll(parentPresenter.analyticsV2Properties(clickContentLinkEvent))

                        it.properties?.let { properties ->
                            if (properties.containsKey(AnalyticsParam.ItemPosition.analyticsName)) {
                                properties[AnalyticsParam.ItemPosition.analyticsName] = absolutePosition.toString()
                            }
                        }

                        it.properties?.let { properties ->
                            if (properties.containsKey(AnalyticsParam.ModulePosition.analyticsName)) {
                                properties[AnalyticsParam.ModulePosition.analyticsName] = parentPresenter.modulePosition.toString()
                            }
                        }

                        Segment.instance.track(AppGlobals.application.application, it, true)
                    }
                }
            }

            // A Programme posts the link itself. Every other media type navigates to OTHER_BELT.
            if (basicMediaItem is Programme) {
                // Here we post the Content Link, instead of the Programme
                EventBus.getDefault().post(ContentLinkEvent(link))
            } else {
                // For all other content types:
                EventBus.getDefault().post(
                    NavigateEvent.fromMediaItem(
                        basicMediaItem,
                        NavigateEvent.Screen.OTHER_BELT
                    )
                )
            }
        }
    }

    @Subscribe
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: PageRefreshEvent) {
        // On the first page refresh this presenter stops receiving events from the default bus.
        EventBus.getDefault().unregister(this)
    }
}
