/*
 * Groups theme settings as nullable strings, each defaulting to null, so a caller can build one
 * from any subset of named arguments. As a data class it gets equality, copy and toString from
 * these values.
 */
package com.welrarix.albania

/**
 * Sizes, colors and image values all stay raw strings, and nothing here parses or checks them.
 */
data class ThemeData(
    // Fonts & Tiles
    val font_family: String? = null,
    val font_size: String? = null,
    val tile_size: String? = null,
    val tile_gap: String? = null,
    
    // Tile Images
    val tile_img_live: String? = null,
    val tile_img_vod: String? = null,
    val tile_img_dual: String? = null,
    val tile_img_info: String? = null,
    
    // Splash Config
    val splash_style: String? = null,
    val splash_wall: String? = null,

    // Advanced Font Config & App Name
    val font_weight: String? = null,
    val font_style: String? = null,
    val font_transform: String? = null,
    val app_name: String? = null,

    // Colors & Images
    val pri: String? = null,
    val acc: String? = null,
    val bg: String? = null,
    val txt: String? = null,
    val splash_bg: String? = null,
    val logo: String? = null,
    val splash_img: String? = null
)
