package app.presenter

import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module

/**
 * The presenter of one module: its analytics properties (the module's merged with its parents')
 * and its one-based position in the slot.
 */
open class AnalyticsParams(val module: Module, parent: AnalyticsTracker?) : BasePresenter(parent) {

    private val tracker = parent

    /**
     * The module's own position when the page gives one, else its place in the slot, from 1.
     */
    val modulePosition: Int
        get() = module.position ?: ((getTracker()?.slot?.modules?.indexOf(module) ?: -1) + 1)

    override val analytics: List<AnalyticsBundle>?
        get() = module.analytics

    override val analyticsV2: List<AnalyticsBundle>?
        get() = module.analyticsV2

    open fun getTracker(): AnalyticsTracker? = tracker

    fun analyticsProperties(event: AnalyticsEvent): Map<String, String> = nonNull(module.combineAnalyticsProperties(event, false))

    fun analyticsV2Properties(event: AnalyticsEvent): Map<String, String> = nonNull(module.combineAnalyticsProperties(event, true))

    private fun nonNull(properties: Map<String, String?>): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        properties.forEach { (key, value) -> if (value != null) result[key] = value }
        return result
    }
}
