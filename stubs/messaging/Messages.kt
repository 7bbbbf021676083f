// Stand-in for the vstb7 SDK's Cast message names (the SDK runtime is not here): the names, kinds and origins
// of the JSON messages that the sender and the receiver app exchange on the custom namespace.
package messaging

enum class MessageName {
    USER_CONTEXT, CUSTOM, DEVICE_REGISTRATION, PLAYBACK_AUTHORISATION, AVAILABLE_TRACKS, ABSOLUTE_TIME_UPDATE,
    AD_CUE_POINTS, AD_BREAKS, AD_BREAK_START, AD_START, AD_PROGRESS_UPDATE, AD_END, AD_BREAK_END, AD_ERROR,
}

enum class MessageType { INFO, REQUEST, RESPONSE, ERROR }

enum class MessageOrigin { SENDER, RECEIVER }
