package com.welrarix.albania

/**
 * Holds the stream URL returned for a playback request.
 */
data class PlayResponse(val stream_url: String)
