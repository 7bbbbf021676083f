package com.ixletor

/** The Conviva reporter of one player: the app's Conviva session, whose video and ad analytics report for it. */
class ConvivaReporter(val session: ConvivaSession?) {
    val videoAnalytics get() = session?.videoAnalytics
    val adAnalytics get() = session?.adAnalytics
}

object ConvivaReporterFactory {
    fun create() = ConvivaReporter(ConvivaSession.instance())
}
