package com.galvavia.autotel.support

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View

/**
 * A view of the activity's layout as a property: looked up by id on first use, which must come
 * after setContentView.
 */
@Suppress("UNCHECKED_CAST")
fun <V : View?> Activity.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(id) as V }

/**
 * A view of the fragment's layout as a property: looked up by id on first use, which must come
 * after onCreateView.
 */
@Suppress("UNCHECKED_CAST")
fun <V : View?> Fragment.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { view!!.findViewById<View>(id) as V }
