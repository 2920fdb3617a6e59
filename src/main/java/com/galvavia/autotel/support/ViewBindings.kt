package com.galvavia.autotel.support

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import com.galvavia.autotel.base.AtcBaseFragment

/**
 * A view of the activity's layout as a property: looked up by id on first use, which must come
 * after setContentView.
 */
@Suppress("UNCHECKED_CAST")
fun <V : View?> Activity.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(id) as V }

/**
 * A view of the fragment's layout as a property: looked up by id on first use, which must come
 * after onCreateView. An AtcBaseFragment's layout serves already in onContentCreated, before
 * onCreateView has handed it to the fragment.
 */
@Suppress("UNCHECKED_CAST")
fun <V : View?> Fragment.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) {
    (view ?: (this as? AtcBaseFragment)?.getCachedView())!!.findViewById<View>(id) as V
}
