/*
 * Backs a RecyclerView list that mixes folder section headers with selectable file rows, kept in
 * an in-memory list that setItems replaces wholesale. Each row type gets its own holder. File rows
 * show a name, a formatted size and a type icon, and images and videos also get a Glide thumbnail
 * behind them. When a thumbnail arrives, its pixels decide whether the checkbox is tinted white,
 * and that result is cached on the item for later binds. Tapping a checkbox flips the item's
 * selection, tells the SelectionListener and rebinds that row.
 */
package com.selvovo.app.master

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import java.util.Locale

class FileAdapter(private val context: Context, private val listener: SelectionListener) : RecyclerView.Adapter<FileAdapter.BaseViewHolder>() {
    /**
     * Rows in display order. Adapter positions index straight into this list, so each entry's
     * class must match its type code for the casts in onBindViewHolder to succeed.
     */
    private val items = mutableListOf<ListItem>()

    /**
     * Asks the file system for each file's length on every read, whereas selectedSize sums the
     * size stored on each item.
     */
    val totalSize: Long
        get() = items.filterIsInstance<ListItem.FileItem>()
                .sumOf { it.file.length() }

    fun setItems(newItems: List<ListItem>) {
        items.clear()
        items.addAll(newItems)
        // Rebinds every visible row, since no diff is computed between the old and new lists.
        notifyDataSetChanged()
    }

    /**
     * Filtered again on each access, so it reflects checkbox taps made since the last read. A list
     * with no file rows, or only headers, yields an empty result.
     */
    val selectedFiles: List<ListItem.FileItem>
        get() = items.filterIsInstance<ListItem.FileItem>()
            .filter { it.selected }

    val selectedSize: Long
        get() = selectedFiles.sumOf { it.size }

    override fun getItemCount(): Int {
        return items.size
    }

    // 1 = file row, 0 = folder section header
    override fun getItemViewType(position: Int): Int {
        return when (items[position].type) {
            ListItem.TYPE_FILE -> 1
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (holder) {
            is FolderViewHolder -> {
                // Any row whose type is not TYPE_FILE is cast to FolderSection here.
                val folder = items[position] as ListItem.FolderSection
                holder.title.text = folder.title
                // The count picks the plural form and also fills the string's format argument.
                holder.size.text = context.resources.getQuantityString(R.plurals.files, folder.count, folder.count)
            }
            is ImageViewHolder -> {
                val fileModel = items[position] as ListItem.FileItem

                holder.checkbox.setImageResource(if (fileModel.selected) R.drawable.ic_chek_on else R.drawable.ic_check_off)
                holder.title.text = fileModel.file.name
                // formatFileSize returns a pair, joined as the first part, a space, then the
                // second part lowercased in the default locale.
                holder.size.text = DeviceInfo.formatFileSize(fileModel.size, 1).run { "${first} ${second.lowercase(Locale.getDefault())}" }
                holder.icon.setImageResource(fileModel.mimeType.iconRes)
                holder.icon.visibility = View.VISIBLE

                // A new listener is made on each bind, capturing this bind's item and position.
                holder.checkbox.setOnClickListener(holder.ItemClickListener(fileModel, position))
                // dark stays null until a thumbnail has been analyzed. While it is null no tint is
                // applied here, and loadThumbnail may set it later.
                fileModel.dark?.let {
                    holder.checkbox.setColorFilter(ContextCompat.getColor(context, if (it) android.R.color.white else R.color.colorAccent))
                }

                // Images hide the type icon so only the thumbnail shows. Videos keep the icon
                // fully opaque over the thumbnail. Other types are dimmed to 40% and load no
                // thumbnail.
                when (fileModel.mimeType) {
                    FileType.IMAGE -> {
                        holder.icon.visibility = View.GONE
                        holder.loadThumbnail(fileModel)
                    }
                    FileType.VIDEO -> {
                        holder.icon.alpha = 1f
                        holder.loadThumbnail(fileModel)
                    }
                    else -> {
                        holder.icon.alpha = 0.4f
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            0 -> FolderViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_folder_section, parent, false))
            1 -> ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_image, parent, false))
            else -> ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_image, parent, false))
        }
    }

    abstract inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    inner class ImageViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val backgroundImage: ImageView = itemView.findViewById(R.id.background_image)
        val icon: ImageView = itemView.findViewById(R.id.mime_type_icon)
        val checkbox: ImageView = itemView.findViewById(R.id.checkbox)
        val title: TextView = itemView.findViewById(R.id.title)
        val size: TextView = itemView.findViewById(R.id.size)

        init {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // clipToOutline exists only from API 21. It clips the thumbnail to the view's
                // outline.
                backgroundImage.clipToOutline = true
            }
        }

        fun loadThumbnail(item: ListItem.FileItem) {
            // Loads the file as a bitmap, center-cropped into the background view. The luminance
            // check runs only while dark is null, so it happens once per item.
            Glide.with(context)
                    .asBitmap()
                    .load(item.file)
                    .centerCrop()
                    .into(object : BitmapImageViewTarget(backgroundImage) {
                        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                            super.onResourceReady(bitmap, transition)
                            if (item.dark == null) {
                                // The thumbnail counts as dark when at least 45% of the sampled pixels have a luminance below 150
                                val darkThreshold = bitmap.width / 4 * bitmap.height / 4 * 0.45f
                                val pixels = IntArray(bitmap.width / 4 * bitmap.height / 4)

                                // Reads only the top-left block of width/4 by height/4 pixels. The
                                // stride equals the block width, so the block exactly fills the
                                // array.
                                bitmap.getPixels(pixels, 0, bitmap.width / 4, 0, 0, bitmap.width / 4, bitmap.height / 4)

                                var count = 0
                                for (i in 0 until pixels.size) {
                                    val red = Color.red(pixels[i])
                                    val green = Color.green(pixels[i])
                                    val blue = Color.blue(pixels[i])
                                    // Weighted luminance: pure red (255,0,0) gives 76 and counts
                                    // as dark, while white gives 255.
                                    val gray = (0.299 * red + 0.587 * green + 0.114 * blue).toInt()
                                    if (gray < 150) {
                                        count++
                                    }
                                }

                                item.dark = count >= darkThreshold
                                // Only a dark result sets a tint here. Later binds use the cached
                                // value to choose white or the accent color.
                                if (item.dark == true) {
                                    checkbox.setColorFilter(ContextCompat.getColor(context, android.R.color.white))
                                }
                            }
                        }
                    })
        }

        inner class ItemClickListener(private val item: ListItem.FileItem, private val position: Int) : View.OnClickListener {
            override fun onClick(view: View) {
                // Toggles the item object held in the adapter's list, so selectedFiles sees the
                // change before the listener runs.
                item.selected = !item.selected
                listener.onSelectionChanged()
                // Uses the position captured when the row was bound.
                notifyItemChanged(position)
            }
        }
    }

    inner class FolderViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val size: TextView = itemView.findViewById(R.id.size)
    }

    /**
     * Called after each checkbox toggle, before that row is rebound.
     */
    interface SelectionListener {
        fun onSelectionChanged()
    }

}
