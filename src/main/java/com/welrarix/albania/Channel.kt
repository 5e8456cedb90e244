/*
 * Holds one live channel; field names like logo_url match the JSON keys.
 */
package com.welrarix.albania

data class Channel(val id: String, val name: String, val logo_url: String?, val category_id: String?, val order: Int)
