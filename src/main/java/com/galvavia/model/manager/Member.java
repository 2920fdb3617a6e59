/*
 * Base for people and departments in the organization tree. It holds an id, a name and a flag that
 * says which of the two it is. The name is also the display value through StringProvider.
 * getEmployeeId and getDepartmentId use the flag to expose the id under exactly one of the two
 * roles.
 */
package com.galvavia.model.manager;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import com.galvavia.common.StringProvider;

public class Member implements Parcelable, StringProvider {
    private long id;
    private String name;
    /**
     * Package-private so Colleague, Department and OrganizationTree can set it directly.
     */
    boolean isDepartment;

    public Member() {
    }

    public Member(JSONObject jsonObject) {
        if (jsonObject != null) {
            // The id is read with optInt and widened to long, and an absent key gives 0.
            id = jsonObject.optInt("id");
            name = jsonObject.optString("name");
        }
    }

    public long getId() {
        return id;
    }

    @Override
    public String getValue() {
        return name;
    }

    public String getName() {
        return name;
    }

    public boolean isDepartment() {
        return isDepartment;
    }

    public Long getEmployeeId() {
        // Returns the boxed id for a non-department and null for a department; for example, a
        // colleague with id 42 gives 42, while a department gives null.
        return isDepartment? null : getId();
    }

    public Long getDepartmentId() {
        return isDepartment? getId() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call super.writeToParcel first and their Parcel constructors call super(in)
        // first, so these three values always come first in the Parcel.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeByte(this.isDepartment ? (byte) 1 : (byte) 0);
    }

    protected Member(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.isDepartment = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return "Member{" +
                "uid=" + id +
                ", name='" + name + '\'' +
                ", isDepartment=" + isDepartment +
                '}';
    }

    public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel source) {
            return new Member(source);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
}
