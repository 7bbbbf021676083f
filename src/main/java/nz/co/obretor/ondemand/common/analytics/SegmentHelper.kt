package nz.co.obretor.ondemand.common.analytics

import android.annotation.SuppressLint
import android.content.Context
import nz.co.obretor.ondemand.common.model.AnalyticsResponseDto
import nz.co.obretor.ondemand.common.model.PageType
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.play.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.play.model.SegmentAnalyticsBundle.Companion.findBundleByType
import nz.co.obretor.ondemand.play.model.SegmentAnalyticsBundle.Companion.findEventBundle
import text.StringUtils

/**
 * Helper class to streamline screen and event tracking through segment.
 * The analytics for the page type are fetched on creation; once they are loaded the screen is tracked,
 * or the given event if one was passed in.
 *
 */
class SegmentHelper(
    private val context: Context?,
    private val pageType: String,
    private val event: AnalyticsEvent? = null,
    private val basePropertyParams: Map<AnalyticsParam, String> = emptyMap(),
    private val basePropertyParamsV2: Map<AnalyticsParam, String> = emptyMap(),
    private val initialEvents: List<SegmentAnalyticsBundle>? = null,
    private val initialEventsV2: List<SegmentAnalyticsBundle>? = null
) {
  private var events: List<SegmentAnalyticsBundle>? = null
  private var eventsV2: List<SegmentAnalyticsBundle>? = null
  private var analyticsProperties: Map<AnalyticsParam, String>? = null
  private var analyticsPropertiesV2: Map<AnalyticsParam, String>? = null
  /**
   * Set once a response (or, on error, the empty one) has arrived. Until then each track call starts
   * its own fetch and retries once it arrives.
   */
  private var analyticsLoaded = false

  constructor(
      context: Context?,
      pageType: PageType,
      event: AnalyticsEvent? = null
  ) : this(context, pageType.type, event)

  /**
   * The fetch starts at construction. With no event the screen bundle is tracked, otherwise the
   * event, each in both v1 and v2.
   */
  init {
    fetchAnalytics {
      if (event == null) {
        val pageMetricsBundle = findBundleByType("segment-screen", events)
        pageMetricsBundle?.properties?.putAll(analyticsProperties.orEmpty().mapKeys { it.key.key })
        pageMetricsBundle?.properties?.putAll(basePropertyParams.mapKeys { it.key.key })
        // The screen name becomes the SourceLocation property when present, else the bundle keeps
        // its own name.
        pageMetricsBundle?.name =
            pageMetricsBundle?.properties?.get(AnalyticsParam.SourceLocation.key) ?: pageMetricsBundle?.name

        val pageMetricsBundleV2 = findBundleByType("segment-screen", eventsV2)
        // V2 keys by analyticsName, while v1 keys by key.
        pageMetricsBundleV2?.properties?.putAll(analyticsPropertiesV2.orEmpty().mapKeys { it.key.analyticsName })
        pageMetricsBundleV2?.properties?.putAll(basePropertyParamsV2.mapKeys { it.key.analyticsName })
        pageMetricsBundleV2?.name =
            pageMetricsBundleV2?.properties?.get(AnalyticsParam.SourceLocation.analyticsName) ?: pageMetricsBundleV2?.name

        Segment.instance.track(context, pageMetricsBundle, false)
        Segment.instance.track(context, pageMetricsBundleV2, true)
      } else {
        trackEvent(event)
        trackEvent(event, useV2 = true)
      }
    }
  }

  /**
   * Every call sends a new request. A failed request counts as an empty response, so the callback
   * still runs, with no fetched bundles or properties.
   */
  @SuppressLint("CheckResult")
  fun fetchAnalytics(callback: () -> Unit) {
    val broker = ServiceProvider2.getBroker()
    broker.apiServiceUnAuth.getAnalytics(pageType)
        .onErrorReturnItem(AnalyticsResponseDto())
        .subscribe({ analytics: AnalyticsResponseDto ->
          analyticsLoaded = true
          // Initial events come first, then fetched bundles whose name is not already present.
          // Nameless fetched bundles are dropped: initial [A] with fetched [A, B, unnamed] gives
          // [A (initial), B].
          initialEvents?.apply {
            val eventList = ArrayList<SegmentAnalyticsBundle>().also {
              it.addAll(initialEvents)
            }
            analytics.events?.forEach { bundle ->
              bundle.name?.apply {
                if (initialEvents.none { it.name == this }) {
                  eventList.add(bundle)
                }
              }
            }
            events = eventList
          } ?: run {
            // Without initial events the fetched list is used as is, and it may be null.
            events = analytics.events
          }
          initialEventsV2?.apply {
            val eventList = ArrayList<SegmentAnalyticsBundle>().also {
              it.addAll(initialEventsV2)
            }
            analytics.eventsV2?.forEach { bundle ->
              bundle.name?.apply {
                if (initialEventsV2.none { it.name == this }) {
                  eventList.add(bundle)
                }
              }
            }
            eventsV2 = eventList
          } ?: run {
            eventsV2 = analytics.eventsV2
          }
          // mapKeys keeps the last value when two raw keys map to the same AnalyticsParam.
          analyticsProperties = analytics.baseProperties
              ?.mapKeys { AnalyticsParam.fromKey(it.key) }?.toMutableMap()
          analyticsPropertiesV2 = analytics.basePropertiesV2
              ?.mapKeys { AnalyticsParam.fromKey(it.key) }?.toMutableMap()
          callback()
        }, FetchAnalyticsErrorLogger)
  }

  /**
   * Track custom event by passing in an [AnalyticsEvent].
   * This method does not require the call to be wrapped on the callback.
   *
   * @param event The event to track
   * @param customProperties Any key-value properties to add to this event
   * @param useV2 Flag to toggle between track method v1 and v2
   */
  fun trackEvent(
      event: AnalyticsEvent,
      customProperties: Map<AnalyticsParam, String> = emptyMap(),
      useV2: Boolean = false
  ) {
    if (useV2) {
      trackByEventV2(event, customProperties)
    } else {
      trackByEventV1(event, customProperties)
    }
  }

  /**
   * Track custom event by passing in an [AnalyticsEvent].
   * This method does not require the call to be wrapped on the callback.
   *
   * @param event The event to track
   * @param customProperties Any key-value properties to add to this event
   */
  private fun trackByEventV1(event: AnalyticsEvent, customProperties: Map<AnalyticsParam, String>) {
    // If this fetch fails, only the initial bundles are searched.
    if (!analyticsLoaded) {
      fetchAnalytics {
        trackByEventV1(event, customProperties)
      }
      return
    }

    val bundle = findEventBundle(event, events)
    val currentProps = HashMap<String, String>()

    // Snapshot of the bundle's own properties, taken before the merges below overwrite them.
    bundle?.properties?.apply { currentProps.putAll(this) }

    // Precedence, lowest to highest: fetched base properties, custom properties, the bundle's own,
    // then constructor params. A key set by both custom and constructor params ends with the
    // constructor value.
    bundle?.properties?.putAll(analyticsProperties.orEmpty().mapKeys { it.key.key })
    bundle?.properties?.putAll(customProperties.mapKeys { it.key.key })

    // the bundle's own properties win over the fetched and custom ones
    bundle?.properties?.putAll(currentProps)
    // Constructor params go last, so they override every other source.
    bundle?.properties?.putAll(basePropertyParams.mapKeys { it.key.key })

    Segment.instance.track(context, bundle, false)
  }

  /**
   * Track custom event by passing in an [AnalyticsEvent].
   * This method does not require the call to be wrapped on the callback.
   *
   * @param event The event to track
   * @param customProperties Any key-value properties to add to this event
   */
  private fun trackByEventV2(event: AnalyticsEvent, customProperties: Map<AnalyticsParam, String>) {
    if (!analyticsLoaded) {
      fetchAnalytics {
        trackByEventV2(event, customProperties)
      }
      return
    }

    if (StringUtils.isEmpty(event.analyticsName)) {
      return
    }

    // The v2 lookup passes true to findEventBundle and reads eventsV2.
    val bundle = findEventBundle(event, eventsV2, true)
    val currentProps = HashMap<String, String>()

    bundle?.properties?.apply { currentProps.putAll(this) }

    bundle?.properties?.putAll(analyticsPropertiesV2.orEmpty().mapKeys { it.key.analyticsName })
    bundle?.properties?.putAll(customProperties.mapKeys { it.key.analyticsName })

    // the bundle's own properties win over the fetched and custom ones
    bundle?.properties?.putAll(currentProps)
    bundle?.properties?.putAll(basePropertyParamsV2.mapKeys { it.key.analyticsName })

    Segment.instance.track(context, bundle, true)
  }
}
