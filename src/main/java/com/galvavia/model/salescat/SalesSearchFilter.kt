/*
 * A Parcelable bundle of five filter selections, each starting at its enum's default entry; it
 * passes through a Parcel as the five constant names.
 */
package com.galvavia.model.salescat

import android.os.Parcel
import android.os.Parcelable
import com.galvavia.model.type.ContactState

class SalesSearchFilter(): Parcelable {

    private var contactState: ContactState = ContactState.ContactStateAll
    private var interactionState : InteractionState  = InteractionState.InteractionDefault
    private var callDuration : CallDuration = CallDuration.DurationDefault
    private var callSalesFlag : CallSalesFlag = CallSalesFlag.FlagDefault
    private var followState : SalesFollowState = SalesFollowState.FollowDefault

    /**
     * Reads the names in the exact order writeToParcel writes them; a renamed constant makes
     * valueOf throw IllegalArgumentException, and a null string fails at !!.
     */
    constructor(parcel: Parcel) : this() {
        val contactName = parcel.readString()
        contactState = ContactState.valueOf(contactName!!)
        val interactionName = parcel.readString()
        interactionState = InteractionState.valueOf(interactionName!!)
        val durationName = parcel.readString()
        callDuration = CallDuration.valueOf(durationName!!)
        val flagName = parcel.readString()
        callSalesFlag = CallSalesFlag.valueOf(flagName!!)
        val followName = parcel.readString()
        followState = SalesFollowState.valueOf(followName!!)
    }

    /**
     * Writes each constant's name rather than any code field, so restoring depends on the names
     * staying the same, not on their values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contactState.name)
        parcel.writeString(interactionState.name)
        parcel.writeString(callDuration.name)
        parcel.writeString(callSalesFlag.name)
        parcel.writeString(followState.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to rebuild filters from a Parcel and to create arrays of them at a
     * given size.
     */
    companion object CREATOR : Parcelable.Creator<SalesSearchFilter> {
        override fun createFromParcel(parcel: Parcel): SalesSearchFilter {
            return SalesSearchFilter(parcel)
        }

        override fun newArray(size: Int): Array<SalesSearchFilter?> {
            return arrayOfNulls(size)
        }
    }


}
