/*
 * Glide-backed ImageLoader for the coorchice view library: each URL is loaded into a
 * DrawableTarget, which forwards the finished Drawable to the library's callback.
 */
package com.galvavia.autotel.base.imageloader

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.coorchice.library.ViewUtils
import com.coorchice.library.image.ImageLoader

class HtmlImageGetter(private val context: Context) : ImageLoader {

    override fun loadImage(url: String?, callback: ViewUtils.ImageCallback?) {
        Glide.with(context)
                .load(url)
                .into(DrawableTarget(callback))
    }

    /**
     * Reports success only; if the load fails, the callback is never invoked.
     */
    class DrawableTarget(private val callback: ViewUtils.ImageCallback?)
        : SimpleTarget<Drawable>() {

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            callback?.onLoaded(resource)
        }

    }

}
