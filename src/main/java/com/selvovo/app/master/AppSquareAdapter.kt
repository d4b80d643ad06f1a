/*
 * Shows apps as tiles, each with a checkbox that toggles whether the app is selected. The
 * selection lives in each AppItem's selected flag, not in the adapter. A checkbox tap flips that
 * flag, calls listener.onUpdate so the host can read getSelectedItems or getSelectedSize again,
 * and then redraws that one tile.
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

class AppSquareAdapter(private val context: Context, private val listener: Listener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = mutableListOf<AppItem>()

    fun getSelectedItems(): List<AppItem> {
        return items.filter { it.selected }
    }

    /**
     * Adds up the sizes of the selected items and is 0 when nothing is selected. For example,
     * tiles of 100 and 250 bytes that are both selected give 350.
     */
    fun getSelectedSize(): Long {
        return getSelectedItems().sumOf { it.size }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SquareViewHolder

        val item = items[position]
        // The checkbox image is set on every bind, so a recycled tile never keeps another item's
        // state.
        holder.checkBox.setImageResource(if (item.selected) R.drawable.ic_chek_on else R.drawable.ic_check_off)
        holder.titleView.text = item.title

        val (value, units) = DeviceInfo.formatFileSize(item.size, 1)
        // Units are lowercased here, unlike in AppListAdapter.
        holder.sizeView.text = "${value} ${units.toLowerCase()}"
        holder.mimeIcon.setImageDrawable(item.icon)

        // Each bind installs a new listener bound to this item and the position it had at bind
        // time, replacing the listener from the previous bind.
        holder.checkBox.setOnClickListener(holder.SquareClickListener(item, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.list_item_app_square, parent, false)
        return SquareViewHolder(v)
    }

    inner class SquareViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val backgroundImage: ImageView = itemView.findViewById(R.id.background_image)
        val mimeIcon: ImageView = itemView.findViewById(R.id.mime_type_icon)
        val checkBox: ImageView = itemView.findViewById(R.id.checkbox)
        val titleView: TextView = itemView.findViewById(R.id.title)
        val sizeView: TextView = itemView.findViewById(R.id.size)

        /**
         * clipToOutline exists only from API 21, so on older devices the background image is not
         * clipped to its outline.
         */
        init {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                backgroundImage.clipToOutline = true
            }
        }

        inner class SquareClickListener(private val item: AppItem, private val position: Int) :
            View.OnClickListener {
            override fun onClick(view: View) {
                // The flag is flipped before onUpdate so the host reads the new selection.
                // notifyItemChanged then rebinds this position to redraw the checkbox.
                item.selected = !item.selected
                listener.onUpdate()
                notifyItemChanged(position)
            }
        }
    }
}
