/*
 * Adapts a Colleague to the chip input's ChipModel, supplying its head icon URL, its name and a
 * bundled fallback avatar.
 */
package com.galvavia.autotel.ui.fragment

import android.graphics.drawable.Drawable
import android.support.v4.app.ActivityCompat
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcApplication
import com.galvavia.model.manager.Colleague
import com.galvavia.widget.chipview.model.ChipModel

internal class ColleagueChipItem(private val colleague: Colleague) : ChipModel {

    override fun getAvatarDrawable(): Drawable? {
        // Departments get no drawable; for others, gender value 2 picks the female avatar and any
        // other value the male one, loaded through the application context.
        return if (colleague.isDepartment) null else ActivityCompat.getDrawable(AtcApplication.getApplication(), if (colleague.gender == 2) R.mipmap.avatar_female else R.mipmap.avatar_male)
    }

    override fun getAvatarUrl(): String = colleague.headIcon

    override fun getDisplayName(): String = colleague.name

}
