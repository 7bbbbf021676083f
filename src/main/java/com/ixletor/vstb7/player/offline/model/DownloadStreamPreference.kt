package com.ixletor.vstb7.player.offline.model

import androidx.annotation.Keep
import media.PlayerTrack

/**
 * Class defining the client preferred Tracks
 *
 * @property preferredVideoVariant @see[PlayerTrack] client's preferred Video Track
 * @property preferredAudioVariants @see[PlayerTrack] client's preferred Audio Tracks
 * @property preferredTextVariants @see[PlayerTrack] client's preferred Text Tracks
 */
@Keep
data class DownloadStreamPreference (
        val preferredVideoVariant : PlayerTrack = PlayerTrack.videoBuilder().bitrate(-1).build(),
        val preferredAudioVariants: Array<PlayerTrack> = arrayOf(),
        val preferredTextVariants: Array<PlayerTrack> = arrayOf()
) {

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DownloadStreamPreference

        if (preferredVideoVariant != other.preferredVideoVariant) return false
        // contentEquals is order-sensitive, so the same languages listed in a different order make
        // the preferences unequal.
        if (!preferredAudioVariants.contentEquals(other.preferredAudioVariants)) return false
        if (!preferredTextVariants.contentEquals(other.preferredTextVariants)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = preferredVideoVariant.hashCode()
        // contentHashCode matches the content-based equals, so equal preferences hash alike as map
        // keys or set members.
        result = 31 * result + preferredAudioVariants.contentHashCode()
        result = 31 * result + preferredTextVariants.contentHashCode()
        return result
    }
}
