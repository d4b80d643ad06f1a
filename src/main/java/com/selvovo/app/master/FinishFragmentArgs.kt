/*
 * Builds navigation arguments from a Bundle. A missing "from" or "size" key becomes 0, so an empty
 * bundle gives FinishFragmentArgs(0, 0L).
 */
package com.selvovo.app.master

import android.os.Bundle
import androidx.navigation.NavArgs

public data class FinishFragmentArgs(
  public val from: Int = 0,
  public val size: Long = 0L
) : NavArgs {

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): FinishFragmentArgs {
      // Sets the class loader on the bundle before any values are read from it.
      bundle.setClassLoader(FinishFragmentArgs::class.java.classLoader)
      val __from : Int
      if (bundle.containsKey("from")) {
        __from = bundle.getInt("from")
      } else {
        __from = 0
      }
      val __size : Long
      if (bundle.containsKey("size")) {
        __size = bundle.getLong("size")
      } else {
        __size = 0L
      }
      return FinishFragmentArgs(__from, __size)
    }
  }
}
