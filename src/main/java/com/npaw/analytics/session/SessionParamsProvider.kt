/*
 * Returns a fresh list on each access of the objects params are read from: analytics options, the
 * session, its sessionParams, core and its coreParams, in that order.
 */
package com.npaw.analytics.session

import com.npaw.core.CoreAnalytics
import com.npaw.core.options.AnalyticsOptions
import com.npaw.shared.core.params.repository.ParamsProviders

internal class SessionParamsProvider(
    private val analyticsOptions: AnalyticsOptions,
    private val core: CoreAnalytics,
    private val session: Session
) : ParamsProviders {

    override val providers: List<Any>
        get() = mutableListOf(
            analyticsOptions,
            session,
            session.sessionParams,
            core,
            core.coreParams,
        )

}
