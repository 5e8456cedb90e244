/*
 * Builds a GET HttpURLConnection for the app-version path under MASTER_URL, callable only on a
 * SplashActivity.
 */
package com.welrarix.albania

import java.net.HttpURLConnection
import java.net.URL

fun SplashActivity.openAppVersionConnection(): HttpURLConnection {
    return (URL("$MASTER_URL/api/app-version").openConnection() as HttpURLConnection).apply {
        requestMethod = "GET"
        // Both timeouts are in milliseconds, so 5000 is five seconds each.
        connectTimeout = 5000
        readTimeout = 5000
    }
}
