// Stand-in for the vstb7 SDK's caption style (the SDK runtime is not here): the colours subtitles are drawn in.
package captions

data class CaptionStyle(val foregroundColor: Int, val backgroundColor: Int)
