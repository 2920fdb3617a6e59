/*
 * Supplies Iconics with the font behind IconFont: it resolves name lookups through the enum and
 * loads fonts/iconfont.ttf from the app's assets on the first request, then keeps that Typeface
 * for later calls. Counts, names and the character map are all derived from IconFont.values(), so
 * they track the enum without a separate table.
 */
package com.galvavia.autotel.typeface

import android.content.Context
import android.graphics.Typeface

import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.ITypeface

class IconFontProvider : ITypeface {
    private var typeface: Typeface? = null
    private val fontFileName = "iconfont.ttf"

    override fun getMappingPrefix(): String {
        return "ion"
    }

    override fun getIcon(key: String): IIcon {
        // valueOf needs the exact constant name, e.g. "ion_F返回"; an unknown key throws
        // IllegalArgumentException.
        return IconFont.valueOf(key)
    }

    override fun getTypeface(ctx: Context): Typeface {
        // The typeface is created only on the first call and cached in the field, so later calls
        // with any Context reuse the same Typeface.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(ctx.assets, "fonts/" + fontFileName)
        }
        return typeface!!
    }

    /**
     * Builds a new map on each call, keyed by constant name, so constants that share a code point
     * still get separate entries.
     */
    override fun getCharacters(): HashMap<String, Char> = HashMap(IconFont.values().associate { it.name to it.character })

    override fun getFontName(): String = "iconfont"

    override fun getVersion(): String = "1.0"

    override fun getIconCount(): Int = IconFont.values().size

    override fun getIcons(): Collection<String> = IconFont.values().map { it.name }

    override fun getAuthor(): String = ""

    override fun getUrl(): String = ""

    override fun getDescription(): String = ""

    override fun getLicense(): String = ""

    override fun getLicenseUrl(): String = ""
}
