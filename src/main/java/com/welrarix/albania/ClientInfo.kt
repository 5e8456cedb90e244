/*
 * Holds account details from clientInfo; a field the JSON omits stays null.
 */
package com.welrarix.albania

data class ClientInfo(val email: String?, val phone: String?, val plan: String?, val expires: String?)
