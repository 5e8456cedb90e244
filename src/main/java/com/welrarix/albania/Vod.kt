package com.welrarix.albania

// ---------------- MODELS ----------------
data class Vod(val id: String, val title: String, val poster_url: String?, val category_id: String?, val order: Int)
