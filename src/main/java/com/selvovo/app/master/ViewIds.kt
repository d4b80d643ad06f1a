/*
 * Gathers R.id values into two nested objects so that screens refer to them by property name, and
 * each property only forwards the generated id. DialogIds also carries ids of the overview
 * screens, such as the app list, the RAM figures and the progress arcs.
 */
package com.selvovo.app.master

/**
 * The ids of the views the screens look up, by the names the screens use.
 */
object ViewIds {
    object DialogIds {
        val confirm = R.id.confirm
        val cancel = R.id.cancel
        val header = R.id.header
        val icon = R.id.icon
        val viewPager = R.id.view_pager
        val tabs = R.id.tabs
        val container = R.id.container
        val main_apps_list = R.id.main_apps_list
        val ram_manage = R.id.ram_manage
        /**
         * The property name differs from the layout id, which is R.id.more.
         */
        val ram_more = R.id.more
        val ram_size = R.id.ram_size
        val free_space = R.id.free_space
        val used_space = R.id.used_space
        val progress_main = R.id.progress_main
        val progress_secondary = R.id.progress_secondary
    }

    object Ids {
        val back_button = R.id.back_button
        val clean_button = R.id.clean_button
        val clean_files_list = R.id.clean_list
        /**
         * Points at R.id.clean_list; there is no id named clean_files_list.
         */
        val folder_header = R.id.folder_header
        val selection_group = R.id.selection_group
        val deleting_group = R.id.deleting_group
        val deleting_progress = R.id.deleting_progress
        val deleting_percentage = R.id.deleting_percentage
        val selected_size = R.id.selected_size
        val total_size = R.id.total_size
    }
}
