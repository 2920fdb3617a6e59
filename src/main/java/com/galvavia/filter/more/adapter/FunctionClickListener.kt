/*
 * Adapts a Kotlin function that takes the clicked View into an Android View.OnClickListener.
 */
package com.galvavia.filter.more.adapter

import android.view.View

/**
 * 把函数包装成点击监听
 */
internal class FunctionClickListener(private val callback: (View) -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
        callback(v)
    }
}
