package com.welrarix.albania

/**
 * The token the server issues for this device; SplashActivity stores it in SessionManager.token.
 */
data class LoginResponse(val token: String)
