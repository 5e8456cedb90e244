/*
 * Binds a channel list to guide rows. Each row shows the name with a LIVE tag, the channel's
 * 1-based position and category, and a logo loaded through Glide. The row whose index equals
 * current gets the highlighted background. Rows are recycled, so every field is set on each bind.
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

class GuideAdapter(
    private val ctx: Context,
    private val base: String,
    private val items: List<Channel>,
    private val current: Int
) : BaseAdapter() {
    override fun getCount() = items.size
    override fun getItem(i: Int) = items[i]
    override fun getItemId(i: Int) = i.toLong()

    /**
     * Reuses cv when one is given. Numbering is position+1, so index 0 shows "#1", and a null
     * category shows as GENERAL.
     */
    override fun getView(i: Int, cv: View?, parent: ViewGroup): View {
        val v = cv ?: LayoutInflater.from(ctx).inflate(R.layout.item_guide, parent, false)
        val c = items[i]
        v.findViewById<TextView>(R.id.tvName).text = c.name + "  • LIVE"
        v.findViewById<TextView>(R.id.tvSub).text = "${i + 1} • ${(c.category_id ?: "General").uppercase()}"
        v.findViewById<TextView>(R.id.tvNo).text = "#${i + 1}"
        v.findViewById<View>(R.id.rowBg)
            .setBackgroundResource(if (i == current) R.drawable.guide_row_on else R.drawable.guide_row)
        val img = v.findViewById<ImageView>(R.id.ivLogo)
        // Relative logo paths are joined to base the same way stream addresses are. A null or
        // empty logo clears the image, so a recycled row does not keep the previous channel's
        // logo.
        c.logo_url?.takeIf { it.isNotEmpty() }?.let {
            val u = if (it.startsWith("http")) it else base + it.removePrefix("/")
            Glide.with(ctx).load(u).into(img)
        } ?: Glide.with(ctx).clear(img)
        return v
    }
}
