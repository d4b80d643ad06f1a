/*
 * Hosts the main screen, which runs in one of two modes chosen once from the launching intent.
 * Without the "root" extra, onCreate builds a StorageTabsAdapter, binds it to the ViewPager and
 * TabLayout, and restyles the tabs whenever a page is selected. onStart then puts each adapter
 * tab's own view into the matching TabLayout tab. With the extra, the container is hidden and no
 * adapter is created, so hasRoot guards every later use of pagerAdapter.
 */
package com.selvovo.app.master.ui.main

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.selvovo.app.master.R
import com.selvovo.app.master.StorageTabsAdapter
import com.selvovo.app.master.StorageTabsAdapter.TabItem
import com.selvovo.app.master.ViewIds

class MainActivity : AppCompatActivity() {
    private lateinit var pagerAdapter: StorageTabsAdapter
    /**
     * Set only in onCreate; when true, pagerAdapter is never initialized and must not be read.
     */
    private var hasRoot: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)

        hasRoot = false

        // Only the presence of the extra counts, not its value; a missing intent leaves the flag
        // false.
        intent?.let { intent -> hasRoot = intent.hasExtra("root") }

        if (!hasRoot) {
            pagerAdapter = StorageTabsAdapter(this, supportFragmentManager)

            findViewById<ViewPager>(ViewIds.DialogIds.viewPager).adapter =
                pagerAdapter
            // Keeps up to two pages on each side of the current one alive, so neighbouring pages
            // are not rebuilt on every swipe.
            findViewById<ViewPager>(ViewIds.DialogIds.viewPager).offscreenPageLimit =
                2
            findViewById<TabLayout>(ViewIds.DialogIds.tabs).setupWithViewPager(
                findViewById<ViewPager>(
                    ViewIds.DialogIds.viewPager
                )
            )

            findViewById<ViewPager>(ViewIds.DialogIds.viewPager).addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {

                override fun onPageSelected(position: Int) {
                    // Every tab is restyled on each selection: the selected one through
                    // resetStyle, and all others are set to grey text and a transparent
                    // background.
                    for (index in 0 until pagerAdapter.count) {
                        val tab = pagerAdapter.getTab(index)
                        if (index == position) {
                            tab.resetStyle()
                        }
                        else {
                            tab.title.setTextColor(resources.getColor(
                                R.color.colorTextGreyLight
                            ))
                            tab.background.setBackgroundColor(ContextCompat.getColor(this@MainActivity, android.R.color.transparent))
                        }
                    }
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
        else {
            // Started with the "root" extra: the tabbed content stays hidden
            findViewById<ConstraintLayout>(ViewIds.DialogIds.container).visibility =
                View.GONE
        }
    }

    override fun onStart() {
        super.onStart()

        if (!hasRoot) {
            for (index in 0 until pagerAdapter.count) {
                val tab: TabItem = pagerAdapter.getTab(index)
                // Relies on setupWithViewPager in onCreate having made one TabLayout tab per
                // adapter page; the !! throws if the two counts ever differ.
                val tabItem: TabLayout.Tab = findViewById<TabLayout>(ViewIds.DialogIds.tabs).getTabAt(index)!!
                tabItem.customView = tab.root
                tabItem.customView!!.layoutParams = tab.layoutParams
                tab.tab = tabItem
            }

            // The initial page gets no selection event, so the current tab is styled here directly.
            pagerAdapter.getTab(findViewById<ViewPager>(ViewIds.DialogIds.viewPager).currentItem).resetStyle()
        }
    }
}
