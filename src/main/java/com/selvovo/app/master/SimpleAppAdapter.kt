/*
 * Lists apps as plain rows showing icon, title and size, with no selection state. Any row tap
 * calls one listener method that gets no position or item, so the host can only react to the list
 * as a whole.
 */
package com.selvovo.app.master

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class SimpleAppAdapter(private val context: Context, private val listener: OnItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Filled directly by callers, who notify the adapter of changes themselves.
     */
    val items = mutableListOf<AppItem>()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_app, parent, false)
        return SimpleViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SimpleViewHolder
        val item = items[position]
        holder.itemView.setOnClickListener {
            listener.onItemClick()
        }
       // An item without an icon clears the drawable a recycled holder last showed.
       holder.icon.setImageDrawable(item.icon)

        holder.titleView.text = item.title

        val size = DeviceInfo.formatFileSize(item.size,1)
        // Units keep their case here, so 1536 bytes reads "1.5 Kb".
        holder.sizeView.text = "${size.first} ${size.second}"
    }

    inner class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
          val icon = itemView.findViewById<ImageView>(R.id.icon)
        val titleView = itemView.findViewById<TextView>(R.id.title)
        val sizeView = itemView.findViewById<TextView>(R.id.size)
    }

    /**
     * Callers implement this to learn that some row was tapped.
     */
    interface OnItemClickListener {
        fun onItemClick()
    }
}
