/*
 * Shows a list of ad containers in a RecyclerView, with one row type for native ads and one for
 * everything else, which is treated as a banner. getItemViewType maps each item to 0 or 1,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the item to the
 * holder's bind, which casts it to the container type it expects. The mode given to the adapter
 * applies to every native row and picks its call-to-action background. The caller fills the items
 * list directly.
 */
package com.selvovo.app.master

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdLayout
import com.selvovo.app.master.ads.model.AdContainer
import com.selvovo.app.master.ads.model.AdObjectType

internal class AdAdapter(
    private val context: Context,
    private val mode:Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The caller fills this list directly, and the adapter keeps no copy of it, so whoever changes
     * it must also send the RecyclerView notify calls.
     */
    @JvmField
    internal val items: ArrayList<AdContainer> = ArrayList()

    override fun getItemCount(): Int = items.size

    /**
     * Native items get type 0, and every other type gets 1, which onCreateViewHolder turns into a
     * banner row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position].type) {
            AdObjectType.Native -> 0
            else -> 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> NativeAdHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.fb_native_layout,
                    parent,
                    false
                )
            )

            1 -> BannerHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.banner_container,
                    parent,
                    false
                )
            )
            else -> AdViewHolder(View(context))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder built above extends AdViewHolder, so this cast holds, and each subclass
        // casts the data to its own container type.
        return (holder as AdViewHolder).bind(items[position])
    }

    /**
     * Base holder whose bind does nothing, so a row of this class stays an empty View.
     */
    internal open inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        open fun bind(data: Any) {

        }
    }

    inner class BannerHolder(itemView: View) : AdViewHolder(itemView) {

        /**
         * The single slot that holds whichever banner view the bound container returns.
         */
        private val container: FrameLayout = itemView.findViewById(R.id.container)

        override fun bind(data: Any) {
            // The slot drops the banner it showed, and the banner leaves a slot it still sits in.
            // A failed cast is only printed.
            try {
                container.removeAllViews()
                (data as AdContainer.BannerContainer).get()?.let {
                    (it.parent as? ViewGroup)?.removeView(it)
                    container.addView(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class NativeAdHolder(itemView: View) : AdViewHolder(itemView) {

        private val adLayout: NativeAdLayout = itemView.findViewById(R.id.ad_layout)
        private val adChoicesContainer: LinearLayout = itemView.findViewById(R.id.ad_choices_container)
        private val iconView: MediaView = itemView.findViewById(R.id.native_ad_icon)
        private val mediaView: MediaView = itemView.findViewById(R.id.native_ad_media)
        private val titleView: TextView = itemView.findViewById(R.id.native_ad_title)
        private val subtitleView: TextView = itemView.findViewById(R.id.native_ad_social_context)
        private val bodyView: TextView = itemView.findViewById(R.id.native_ad_body)
        private val sponsoredView: TextView = itemView.findViewById(R.id.native_ad_sponsored_label)
        private val ctaView: TextView = itemView.findViewById(R.id.native_ad_call_to_action)

        override fun bind(data: Any) {
            try {
                // Modes 1 and 2 pick their own button styles and 0 the default one. Any other
                // value, such as 5, falls back to the same background as mode 1.
                val buttonBackground = when (mode) {
                    1 ->  R.drawable.button_bg_ram
                    2 ->  R.drawable.button_bg_cache
                    0 ->  R.drawable.button_bg

                    else -> {
                        R.drawable.button_bg_ram
                    }
                }
                // The background is set before the cast, so it changes even when the data is not a
                // native container.
                ctaView.setBackgroundResource(buttonBackground)
                (data as AdContainer.NativeContainer).get()?.let { nativeAd ->
                    adChoicesContainer.removeAllViews()
                    val adOptionsView =
                        AdOptionsView(context, nativeAd, adLayout)
                    adChoicesContainer.addView(adOptionsView)
                    // Null fields clear the view's text, which may come from an ad bound earlier to
                    // this holder.
                    titleView.text = nativeAd.adHeadline
                    subtitleView.text = nativeAd.adSocialContext
                    bodyView.text = nativeAd.adBodyText
                    sponsoredView.text = nativeAd.sponsoredTranslation
                    nativeAd.adCallToAction?.let {
                        ctaView.text = it
                        ctaView.visibility = View.VISIBLE
                    } ?: run {
                        // INVISIBLE rather than GONE keeps the button's space, so the layout does
                        // not shift between ads with and without a call to action.
                        ctaView.visibility = View.INVISIBLE
                    }
                    // Passes the whole ad layout as the ad view, mediaView and iconView for the
                    // ad's media and icon, and makes only the button, title and social-context
                    // text clickable. The body and sponsored label stay plain text.
                    nativeAd.registerViewForInteraction(
                        adLayout,
                        mediaView,
                        iconView,
                        listOf<View>(ctaView, titleView, subtitleView)
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
