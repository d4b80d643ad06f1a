/*
 * RecyclerView adapter listing six fixed public storage directories, each row showing an icon, a
 * title and a file count. Rows come from one layout. Binding looks up the folder by position,
 * counts its files through DeviceInfo and routes row clicks to the FolderSelectListener given at
 * construction.
 */
package com.selvovo.app.master

import android.content.Context
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class FolderAdapter(private val context: Context, private val listener: FolderSelectListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callback for a row click; it receives the FolderModel bound to that row.
     */
    public interface FolderSelectListener {
         fun onFolderSelected(category: FolderModel)
     }

    /**
     * Built once at construction, so the item count is always six; only the DCIM entry passes a
     * title string, and the others use the directory name at bind time.
     */
    private val folders =
        listOf(
            FolderModel(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                R.drawable.ic_pics
            ),
            FolderModel(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                R.drawable.ic_vids
            ),
            FolderModel(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                R.drawable.ic_downloads,
            ),
            FolderModel(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                R.drawable.ic_docs,
            ),
            FolderModel(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                R.drawable.ic_pics,
                context.getString(R.string.photos)
            ),
            FolderModel(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                R.drawable.ic_play,
            )
        )

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(R.layout.list_item_category, parent, false)
        return FolderViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        // This cast holds because onCreateViewHolder always returns a FolderViewHolder.
        val folderHolder = holder as FolderViewHolder
        val folder = folders[position]
        // The click listener is replaced on every bind, so a recycled row reports the folder it
        // currently shows.
        folderHolder.itemView.setOnClickListener { listener.onFolderSelected(folder) }
        if (folder.iconRes != null) {
            folderHolder.icon.setImageResource(folder.iconRes!!)
        }
        folderHolder.title.text = folder.title ?: folder.folder.name

        // Files are counted again on every bind, on the thread that binds the row.
        val files = DeviceInfo.countFiles(folder.folder)

        // A missing folder and a zero count both show the empty text. Otherwise the plural form is
        // chosen by count: for 3, the value 3 is passed as both the quantity and the format
        // argument.
        folderHolder.count.text =
            if (!folder.folder.exists() || files == 0)
                context.getString(R.string.empty)
            else
                folderHolder.count.resources.getQuantityString(R.plurals.files, files, files)
    }

    override fun getItemCount(): Int {
        return folders.size
    }

    inner class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val title: TextView = view.findViewById(R.id.title)
        val count: TextView = view.findViewById(R.id.count)
    }
}
