/*
 * Carries the settings for a visitor screen between components as a Parcelable; only visitorId is
 * required, and the other fields default to null or false.
 */
package com.galvavia.autotel.ui.mm

import android.os.Parcel
import android.os.Parcelable
import com.galvavia.display.IWechatCardDisplayable

data class VisitorConfig(
        val visitorId: String,
        val visitor: IWechatCardDisplayable? = null,
        val showNext: Boolean = false,
        val query: String? = null,
        val icon: String? = null
) : Parcelable {

    /**
     * Reads the fields in the exact order writeToParcel writes them. A visitor that is not an
     * IWechatCardDisplayable becomes null, and showNext is true only for a stored 1.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readSerializable() as? IWechatCardDisplayable, 1 == source.readInt(), source.readString(), source.readString()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VisitorConfig> = object : Parcelable.Creator<VisitorConfig> {
            override fun createFromParcel(source: Parcel): VisitorConfig {
                return VisitorConfig(source)
            }

            override fun newArray(size: Int): Array<VisitorConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(visitorId)
        dest.writeSerializable(visitor)
        dest.writeInt((if (showNext) 1 else 0))
        dest.writeString(query)
        dest.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

}
