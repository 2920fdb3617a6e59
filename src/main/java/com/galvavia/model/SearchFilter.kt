/*
 * Collects the search options for a contact list and either turns them into a JSON request string
 * through toJson or carries them across components as a Parcelable. applySort turns a chosen
 * SearchSort into the order and orderField values that toJson sends, while sort itself goes out as
 * its code. The Parcel constructor must read fields in the same order that writeToParcel writes
 * them.
 */
package com.galvavia.model

import android.os.Parcel
import android.os.Parcelable
import com.galvavia.model.type.ContactState
import com.galvavia.model.type.FilterNumber
import com.galvavia.model.type.FilterTime
import com.galvavia.model.type.SearchSort
import org.json.JSONObject

class SearchFilter() : Parcelable {

    var sort = SearchSort.SearchSortFDDSC
    /**
     * -1 means no type filter, and toJson then leaves the key out.
     */
    var type = -1
    var callState = ContactState.ContactStateAll
    var followState = ContactState.ContactStateAll
    var category = ""
    var area = ""
    var time = FilterTime.FilterTimeAll
    var orderField = ""
    var keyword = ""
    var phoneFilter = FilterNumber.FilterNumberAll
    var employeeId = 0L
    /**
     * Set by applySort to 2 for descending and 1 for ascending.
     */
    var order = 0

    constructor(parcel: Parcel) : this() {
        category = parcel.readString()!!
        area = parcel.readString()!!
        sort = SearchSort.values()[parcel.readInt()]
        type = parcel.readInt()
        time = FilterTime.values()[parcel.readInt()]
        // callState is written by name and rebuilt with valueOf; the other enums are written by
        // ordinal and index into values().
        callState = ContactState.valueOf(parcel.readString()!!)
        employeeId = parcel.readLong()
        followState = ContactState.values()[parcel.readInt()]
        order = parcel.readInt()
        phoneFilter = FilterNumber.values()[parcel.readInt()]
        orderField = parcel.readString()!!
        keyword = parcel.readString()!!
    }

    fun toJson(): String {
        val json = JSONObject()
        json.put("sort", this.sort.code)
        // Maps the type for the request: -1 sends nothing, 0 is sent as -1, and any other value,
        // e.g. 3, is sent unchanged.
        when (this.type) {
            -1 -> {
            }
            0 -> {
                json.put("type", -1)
            }
            else -> {
                json.put("type", this.type)
            }
        }
        json.put("callState", this.callState.code)
        json.put("followState", this.followState.code)
        json.put("category", this.category)
        json.put("area", this.area)
        json.put("time", this.time.code)
        json.put("employeeId", this.employeeId)
        json.put("order", this.order)
        // The phone filter is sent under the key isPhone.
        json.put("isPhone", this.phoneFilter.code)
        json.put("orderField", this.orderField)
        json.put("keyword", this.keyword)

        return json.toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(category)
        parcel.writeString(area)
        parcel.writeInt(sort.ordinal)
        parcel.writeInt(type)
        parcel.writeInt(time.ordinal)
        parcel.writeString(callState.name)
        parcel.writeLong(employeeId)
        parcel.writeInt(followState.ordinal)
        parcel.writeInt(order)
        parcel.writeInt(phoneFilter.ordinal)
        parcel.writeString(orderField)
        parcel.writeString(keyword)
    }

    /**
     * Sets order and orderField from the given sort, e.g. SearchSortFTASC gives order 1 and
     * orderField "followCount". It does not assign the sort property, and any other SearchSort
     * leaves both values as they were.
     */
    fun applySort(sort: SearchSort) {
        when (sort) {
            SearchSort.SearchImportDSC -> {
                this.order = 2
                this.orderField = "importTime"
            }
            SearchSort.SearchImportASC -> {
                this.order = 1
                this.orderField = "importTime"
            }
            SearchSort.SearchSortFTDSC -> {
                this.order = 2
                this.orderField = "followCount"
            }
            SearchSort.SearchSortFTASC -> {
                this.order = 1
                this.orderField = "followCount"
            }
            SearchSort.SearchSortFDDSC -> {
                this.order = 2
                this.orderField = "followTime"
            }
            SearchSort.SearchSortFDASC -> {
                this.order = 1
                this.orderField = "followTime"
            }
            else -> {}
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable creator that rebuilds a SearchFilter through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<SearchFilter> {
        override fun createFromParcel(parcel: Parcel): SearchFilter {
            return SearchFilter(parcel)
        }

        override fun newArray(size: Int): Array<SearchFilter?> {
            return arrayOfNulls(size)
        }
    }
}
