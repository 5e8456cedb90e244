/*
 * Holds one nullable image URL for a wallpaper.
 */
package com.welrarix.albania

data class Wallpaper(val url: String?)
