/*
 * Binds a list of Vod items to an AdapterView, one item_vod row per position, and reuses the
 * recycled view when one is passed in. Item ids are simply the positions.
 */
package com.welrarix.albania

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide

class VodAdapter(private val ctx: Context, private val base: String,
    private val items: List<Vod>) : BaseAdapter() {
    override fun getCount() = items.size
    override fun getItem(position: Int) = items[position]
    override fun getItemId(position: Int) = position.toLong()
    override fun getView(position: Int, cv: View?, parent: ViewGroup?): View {
        val v = cv ?: LayoutInflater.from(ctx).inflate(R.layout.item_vod, parent, false)
        val m = items[position]
        v.findViewById<TextView>(R.id.tvTitle).text = m.title
        val iv = v.findViewById<ImageView>(R.id.ivPoster)
        // A recycled row may still show an earlier poster, so a missing poster clears the image.
        // Relative paths are appended to base with one leading slash dropped.
        m.poster_url?.takeIf { it.isNotEmpty() }?.let { u ->
            val full = if (u.startsWith("http")) u else base + u.removePrefix("/")
            Glide.with(ctx).load(full).into(iv) } ?: Glide.with(ctx).clear(iv)
        return v
    }
}
