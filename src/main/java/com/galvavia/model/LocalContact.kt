/*
 * Holds one contact's text fields and moves them between three forms: a JSON object read by a
 * constructor or by fromJson, a JSON string written by toString, and a Parcelable passed between
 * Android components. Each path covers a different set of fields, so a JSON round trip does not
 * keep everything that a Parcel round trip keeps.
 */
package com.galvavia.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.galvavia.http.json.BaseItem
import org.json.JSONObject

class LocalContact() : Parcelable, BaseItem {

    var id: String? = null
    var name: String? = null
    var phone: String? = null
    var email: String? = null
    var department: String? = null
    var job: String? = null
    var displayName: String? = null
    var error: String? = null
    var contactName: String? = null
    var remark: String? = null

    /**
     * 值传构造器，接受一个b对象
     */
    constructor(json: JSONObject) : this() {
        // optString gives an empty string, not null, for a missing key; email, displayName and
        // remark stay null here.
        this.name = json.optString("name")
        this.contactName = json.optString("contactName")
        this.id = json.optString("id")
        this.phone = json.optString("phone")
        this.job = json.optString("job")
        this.department = json.optString("department")
        this.error = json.optString("error")
    }

    /**
     * Reads the same keys as the JSON constructor except contactName, which is left unchanged.
     */
    override fun fromJson(json: JSONObject) {
        this.name = json.optString("name")
        this.id = json.optString("id")
        this.phone = json.optString("phone")
        this.job = json.optString("job")
        this.department = json.optString("department")
        this.error = json.optString("error")
    }

    override fun toString(): String {
        val json = JSONObject()
        json.put("id", this.id)
        // Without a displayName, name is written as name followed by phone, e.g. "Li" and "138"
        // give "Li138"; a null part appears as "null".
        if (TextUtils.isEmpty(this.displayName)) {
            json.put("name", this.name + this.phone)
        } else {
            json.put("name", this.displayName)
        }
        json.put("phone", this.phone)
        json.put("job", this.job)
        json.put("department", this.department)
        // The contactName key takes the name field, not the contactName property.
        json.put("contactName", this.name)
        json.put("email", this.email)

        return json.toString()
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * shifts every later field.
     */
    constructor(`in`: Parcel) : this() {
        this.id = `in`.readString()
        this.name = `in`.readString()
        this.phone = `in`.readString()
        this.email = `in`.readString()
        this.department = `in`.readString()
        this.job = `in`.readString()
        this.displayName = `in`.readString()
        this.error = `in`.readString()
        this.contactName = `in`.readString()
        this.remark = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        dest.writeString(this.name)
        dest.writeString(this.phone)
        dest.writeString(this.email)
        dest.writeString(this.department)
        dest.writeString(this.job)
        dest.writeString(this.displayName)
        dest.writeString(this.error)
        dest.writeString(this.contactName)
        dest.writeString(this.remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LocalContact> {
        override fun createFromParcel(parcel: Parcel): LocalContact {
            return LocalContact(parcel)
        }

        override fun newArray(size: Int): Array<LocalContact?> {
            return arrayOfNulls(size)
        }
    }
}
