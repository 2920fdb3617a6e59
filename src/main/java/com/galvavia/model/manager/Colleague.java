/*
 * Models an employee in the organization tree: a Member with gender, head icon, admin flag, parent
 * id and the ids of the departments it belongs to. OrganizationTree reads getDeptIds to attach the
 * colleague to departments and fills the departments list in the same pass. The Parcel methods
 * extend Member's by appending the colleague's own scalar fields.
 */
package com.galvavia.model.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Colleague extends Member {

    /**
     * Created empty by the JSON constructor; OrganizationTree adds every known department whose id
     * appears in deptIds.
     */
    ArrayList<Department> departments;
    private int gender;
    private String headIcon;
    private int superAdmin;
    private int parentId;
    private ArrayList<Long> deptIds;

    public Colleague() {
    }

    public Colleague(JSONObject response) {
        super(response);
        // Starts as false, then is overwritten by "is_department" when the response is non-null;
        // an absent key also gives false.
        this.isDepartment = false;

        if (response != null) {
            gender = response.optInt("gender");
            headIcon = response.optString("headIcon");
            superAdmin = response.optInt("super_admin");
            parentId = response.optInt("parent_id");
            isDepartment = response.optBoolean("is_department");
            deptIds = new ArrayList<>();
            // "depts" may be an array of ids or a single value. Array entries are copied one by
            // one, with non-numeric entries becoming 0. Otherwise the single value is read, so a
            // missing key gives one id of 0.
            JSONArray deptIdsArray = response.optJSONArray("depts");
            if (deptIdsArray != null) {
                int deptIdsNum = deptIdsArray.length();
                for (int i = 0; i < deptIdsNum; i++) {
                    deptIds.add(deptIdsArray.optLong(i));
                }
            } else {
                deptIds.add(response.optLong("depts"));
            }
            departments = new ArrayList<>();
        }
    }

    public int getGender() {
        return gender;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public int getParentId() {
        return parentId;
    }

    /**
     * Package-private so OrganizationTree, in the same package, can read the ids while linking.
     */
    ArrayList<Long> getDeptIds() {
        return deptIds;
    }

    public ArrayList<Department> getDepartments() {
        return departments;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Appended after the Member fields in the order the Parcel constructor reads them: gender,
        // headIcon, superAdmin, parentId.
        dest.writeInt(this.gender);
        dest.writeString(this.headIcon);
        dest.writeInt(this.superAdmin);
        dest.writeInt(this.parentId);
    }

    protected Colleague(Parcel in) {
        super(in);
        this.gender = in.readInt();
        this.headIcon = in.readString();
        this.superAdmin = in.readInt();
        this.parentId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Colleague> CREATOR = new Parcelable.Creator<Colleague>() {
        @Override
        public Colleague createFromParcel(Parcel source) {
            return new Colleague(source);
        }

        @Override
        public Colleague[] newArray(int size) {
            return new Colleague[size];
        }
    };
}
