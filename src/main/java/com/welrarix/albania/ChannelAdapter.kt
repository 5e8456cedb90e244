/*
 * Feeds channels to an AdapterView as item_channel rows showing each name and logo. getView reuses
 * a recycled row when one is given and has Glide load the logo, skipping the load when the logo is
 * null or empty.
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

class ChannelAdapter(private val ctx: Context, private val base: String, private val items: List<Channel>) : BaseAdapter() {
    override fun getCount() = items.size
    override fun getItem(i: Int) = items[i]
    /**
     * The position doubles as the id, so ids shift when the list changes.
     */
    override fun getItemId(i: Int) = i.toLong()
    override fun getView(i: Int, cv: View?, parent: ViewGroup?): View {
        val v = cv ?: LayoutInflater.from(ctx).inflate(R.layout.item_channel, parent, false)
        val c = items[i]
        v.findViewById<TextView>(R.id.tvName).text = c.name
        val img = v.findViewById<ImageView>(R.id.ivLogo)
        // A recycled row drops the previous channel's logo first.
        Glide.with(ctx).clear(img)
        c.logo_url?.let {
            if (it.isNotEmpty()) {
                // Relative logo paths are resolved against the server base URL
                val u = if (it.startsWith("http")) it else base + it.removePrefix("/")
                Glide.with(ctx).load(u).into(img)
            }
        }
        return v
    }
}
