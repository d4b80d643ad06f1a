/*
 * Shows a list of apps in a RecyclerView, one row per AppItem with its icon, title and formatted
 * size. The caller fills the public items list and the adapter does not report changes to it, so
 * callers must notify the adapter themselves. A tap on any row reaches
 * OnAppClickListener.onAppClick, which does not say which app was tapped.
 */
package com.selvovo.app.master

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class AppListAdapter(private val context: Context, private val listener: OnAppClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = mutableListOf<AppItem>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast cannot fail here, because onCreateViewHolder returns only AppViewHolder
        // instances.
        holder as AppViewHolder
        val app = items[position]

        holder.itemView.setOnClickListener(holder.AppClickListener())

        // A null icon leaves the ImageView unchanged, so a recycled row shows whatever drawable it
        // already had.
        app.icon?.let {
            holder.icon.setImageDrawable(it)
        }

        holder.titleView.text = app.title
        // The size result is split into a number and a unit, then joined with one space.
        val (value, units) = DeviceInfo.formatFileSize(app.size, 1)
        holder.sizeView.text = "${value} ${units}"

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.list_item_app, parent, false)
        return AppViewHolder(v)
    }

    interface OnAppClickListener {
        fun onAppClick()
    }

    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val titleView: TextView = itemView.findViewById(R.id.title)
        val sizeView: TextView = itemView.findViewById(R.id.size)

        /**
         * This is nested inside an inner holder so it can reach the adapter's listener.
         */
        inner class AppClickListener : View.OnClickListener {
            override fun onClick(view: View) {
                listener.onAppClick()
            }
        }
    }
}
