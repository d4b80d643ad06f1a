/*
 * Holds the dirPath navigation argument and rebuilds it from a Bundle. A missing key gives an
 * empty string, while a key stored with a null value gives null.
 */
package com.selvovo.app.master

import android.os.Bundle

import androidx.navigation.NavArgs

data class StorageDetailsFragmentArgs(
  val dirPath: String? = ""
) : NavArgs {
  companion object StorageDetailsArgsFactory {
    @JvmStatic
    fun fromBundle(bundle: Bundle): StorageDetailsFragmentArgs {
      // Setting the class loader before reading lets the bundle unparcel its values with this
      // app's classes.
      bundle.classLoader = StorageDetailsFragmentArgs::class.java.classLoader
      val __dirPath : String?
      if (bundle.containsKey("dirPath")) {
        __dirPath = bundle.getString("dirPath")
      } else {
        __dirPath = ""
      }
      return StorageDetailsFragmentArgs(__dirPath)
    }
  }
}
