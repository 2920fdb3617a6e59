package com.galvavia.autotel.typeface

import android.content.Context
import android.graphics.Typeface

import com.mikepenz.iconics.b.a
import com.mikepenz.iconics.b.b

class IconFontProvider : b {
    private var typeface: Typeface? = null
    private val fontFileName = "iconfont.ttf"

    override fun a(): String {
        return "ion"
    }

    override fun a(key: String): a {
        // valueOf is case-sensitive and throws IllegalArgumentException for a key that names no
        // constant.
        return IconFont.valueOf(key)
    }

    override fun a(ctx: Context): Typeface {
        // The font is read from assets on the first call only and reused afterwards.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(ctx.assets, "fonts/" + fontFileName)
        }
        return typeface!!
    }
}
