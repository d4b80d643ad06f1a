/*
 * Supplies three ViewPager pages for storage, RAM and cache, each a GraphHostFragment hosting its
 * own navigation graph. Every TabItem also inflates a custom tab view whose title is set from the
 * same string resource as getPageTitle. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the
 * visible page is moved to the resumed state.
 */
package com.selvovo.app.master

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.tabs.TabLayout

class StorageTabsAdapter(private val context: Context, manager: FragmentManager) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * All fragments are created once, when the adapter is built. The list order fixes the
     * positions: 0 is storage, 1 is RAM and 2 is cache.
     */
    private val tabs: List<TabItem> = listOf(
        TabItem(GraphHostFragment.newInstance(R.navigation.storage_graph), R.string.storage_title),
        TabItem(GraphHostFragment.newInstance(R.navigation.ram_graph), R.string.ram_title),
        TabItem(GraphHostFragment.newInstance(R.navigation.cache_graph), R.string.cache_title)
    )

    fun getTab(position: Int): TabItem {
        return tabs[position]
    }

    override fun getCount(): Int = tabs.size

    /**
     * This returns the same instance every time. FragmentPagerAdapter asks for a position only
     * when it has no fragment for it yet.
     */
    override fun getItem(position: Int): Fragment = tabs[position].fragment

    override fun getPageTitle(position: Int): CharSequence =
        context.getString(tabs[position].titleRes)

    inner class TabItem(val fragment: Fragment, @StringRes val titleRes: Int) {
        // The view is inflated with a null parent, so the root's XML layout params are dropped.
        // The match-parent layoutParams below are not applied here.
        val root: View = LayoutInflater.from(context).inflate(R.layout.tab_view_item, null)
        val background: FrameLayout = root.findViewById(R.id.tab_root_layout)
        val title: TextView = root.findViewById(R.id.tab_title)
        // This starts as null and is not assigned anywhere in this adapter.
        var tab: TabLayout.Tab? = null
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        init {
            title.text = context.getString(titleRes)
        }

        // Restores the unselected look: grey title text and the default tab background.
        fun resetStyle() {
            title.setTextColor(context.resources.getColor(R.color.colorTextGrey))
            background.setBackgroundResource(R.drawable.tab_background)
        }
    }
}
