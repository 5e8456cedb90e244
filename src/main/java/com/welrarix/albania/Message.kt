package com.welrarix.albania

/**
 * Message text, which may be null, with a flag saying whether it is active.
 */
data class Message(val text: String?, val active: Boolean)
