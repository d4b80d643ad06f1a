/*
 * Shows app entries as square grid cells with a toggle icon, keeping the selection in each
 * AppItem's selected flag. Tapping the icon flips the flag, tells the listener and redraws the
 * cell. Callers then read getSelectedItems or getSelectedSize to act on the current choice.
 */
package com.selvovo.app.master

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Uses FileAdapter's selection callback type under a local name.
 */
typealias AppSelectionListener = FileAdapter.SelectionListener

class AppSelectionAdapter(private val context: Context, private val listener: AppSelectionListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callers fill and replace this list directly, since the adapter has no setter, and notify the
     * adapter themselves.
     */
    val items = mutableListOf<AppItem>()

    fun getSelectedItems() : List<AppItem>
    {
        val selectedList = mutableListOf<AppItem>()
        items.forEach{
            if(it.selected) selectedList.add(it)
        }
        return selectedList
    }

    /**
     * Sums the byte sizes of selected items and returns 0 when none are selected.
     */
    fun getSelectedSize() : Long
    {
        var selectedSize = 0L
        getSelectedItems().forEach{
            selectedSize += it.size
        }
        return selectedSize
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_app_square, parent, false)
        return AppViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as AppViewHolder
        val item = items[position]
        holder.checkbox.setImageResource(if(item.selected) R.drawable.ic_chek_on else  R.drawable.ic_check_off)
        holder.titleView.text = item.title

        val size = DeviceInfo.formatFileSize(item.size,1)
        // Units are lowercased here, so 1536 bytes shows as "1.5 kb".
        holder.sizeView.text = "${size.first} ${size.second.lowercase()}"
        holder.mimeTypeIcon.setImageDrawable(item.icon)

        // The listener runs after the flag flips, so a size recomputed inside it already counts
        // this item.
        holder.checkbox.setOnClickListener{
            item.selected = !item.selected
            listener.onSelectionChanged()
            notifyItemChanged(position)
        }
    }

    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val backgroundImage = itemView.findViewById<ImageView>(R.id.background_image)
        val mimeTypeIcon = itemView.findViewById<ImageView>(R.id.mime_type_icon)
        val checkbox= itemView.findViewById<ImageView>(R.id.checkbox)
        val titleView = itemView.findViewById<TextView>(R.id.title)
        val sizeView = itemView.findViewById<TextView>(R.id.size)

        init {
            // Outline clipping exists only from API 21, so older devices show the background
            // unclipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                backgroundImage.clipToOutline = true
            }
        }
    }
}
