/*
 * Login credentials, with an optional device id and name that default to null.
 */
package com.welrarix.albania

data class LoginRequest(
    val username: String, val password: String,
    val deviceId: String? = null, val deviceName: String? = null
)
