/*
 * Base for fragments that inflate a layout from getLayoutId and run setup in onViewReady once the
 * view exists. Views looked up by id are memoized in a map that lives until the view is destroyed.
 */
package com.selvovo.app.master

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

abstract class BaseFragment<VM : ViewModel> : Fragment() {

    private var viewCache: HashMap<Int, View?>? = null

    abstract fun getLayoutId(): Int

    abstract fun onViewReady()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady()
    }

    fun hasPermission(permission: String):Boolean =
        ContextCompat.checkSelfPermission(
            requireContext(),
            permission
        ) == PackageManager.PERMISSION_GRANTED

    open fun findCachedView(id: Int): View? {
        if (viewCache == null){
            viewCache = hashMapOf()
        }
        // A missing key and a stored null both trigger a fresh findViewById, so ids not in the
        // layout are looked up again on each call.
        var view = viewCache!![id]
        if(view == null){
            view = (getView()?:return null).findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

     open fun clearViewCache(){
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops a recreated view from getting views of the destroyed hierarchy.
        clearViewCache()

    }
}
