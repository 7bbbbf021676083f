package nz.co.obretor.ondemand.common.model

import java.io.Serializable

/**
 * Stands for an analytics entry that could not be read; its type is the prefix that matched, or
 * "" when none did.
 */
class UnknownAnalyticsBundle(override var type: String) : AnalyticsBundle, Serializable
