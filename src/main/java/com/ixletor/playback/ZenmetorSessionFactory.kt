package com.ixletor.playback

import com.ixletor.vstb7.platform.model.PlaybackMode

/**
 * Maps the values that JavaScript hands the native modules into the video SDK's types.
 */
object ZenmetorSessionFactory {

    /** The content mode of a bookmark ("LIVE", "RESTART", "CATCHUP", "LIVE360"); null for any other name. */
    fun toMode(mode: String): PlaybackMode? = PlaybackMode.values().firstOrNull { it.name == mode }
}
