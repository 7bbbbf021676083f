package model

/** One row of the EPG grid: a channel and its programs in time order. */
data class Channel(
    val id: String,
    val name: String?,
    val programs: List<Program>?,
)
