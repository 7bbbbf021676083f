package nz.co.obretor.ondemand.common.model

/**
 * One analytics entry of a model's "analytics" list; its type names the analytics system and
 * the kind of entry, e.g. "segment-track" or "youbora-config".
 */
interface AnalyticsBundle {
    var type: String
}
