package a5

/**
 * Posted when the connection state changes. A non-zero [status] means online, 0 means offline.
 */
class OfflineStateEvent(val status: Int)
