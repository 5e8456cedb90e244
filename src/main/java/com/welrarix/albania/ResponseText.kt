/*
 * Turns a connection's response into text, with "{}" standing in for error statuses.
 */
package com.welrarix.albania

import java.net.HttpURLConnection
import kotlin.io.readText

fun HttpURLConnection.readResponseText(): String {
    // Codes of 400 and above, such as 404, return "{}" and leave the error stream unread.
    return if (responseCode < 400) {
        inputStream.bufferedReader().use { it.readText() }
    } else {
        "{}"
    }
}
