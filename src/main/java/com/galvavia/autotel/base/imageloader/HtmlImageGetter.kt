package com.galvavia.autotel.base.imageloader

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.c_2
import com.bumptech.glide.request.a.g
import com.bumptech.glide.request.transition.d
import com.coorchice.library.a_2
import com.coorchice.library.image.b

class HtmlImageGetter(private val context: Context) : b {

    override fun a(url: String?, callback: a_2.a?) {
        c_2.b(context)
                .a(url)
                .a(DrawableTarget(callback))
    }

    class DrawableTarget(private val callback: a_2.a?)
        : g<Drawable>() {

        /**
         * The callback is invoked only here, when a resource is ready. With a null callback the
         * drawable is dropped.
         */
        override fun onResourceReady(resource: Drawable, transition: d<in Drawable>?) {
            callback?.a(resource)
        }

    }

}
