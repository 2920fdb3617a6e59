/*
 * Node of the organization tree: a Member flagged as a department that holds its colleagues and
 * sub-departments. OrganizationTree builds the links and sets parentId. findColleague searches
 * this node and then its sub-departments depth-first. Parcelling writes sub-departments and
 * colleagues as typed lists after the Member fields, so a whole subtree is written recursively.
 */
package com.galvavia.model.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class Department extends Member {


    /**
     * OrganizationTree sets this to the id of the department whose "deptIds" lists this one;
     * otherwise it stays 0.
     */
    long parentId;
    ArrayList<Colleague> colleagues = new ArrayList<>();
    /**
     * Null until OrganizationTree assigns it, which is why findColleague checks it before
     * recursing.
     */
    ArrayList<Department> subDepartments;

    public Department() {
        // The flag is set after the Member no-arg constructor, which leaves id at 0 and name null.
        this.isDepartment = true;
    }

    protected Department(Parcel in) {
        super(in);
        // Reads in the same order writeToParcel writes: sub-departments first, then colleagues.
        this.subDepartments = in.createTypedArrayList(Department.CREATOR);
        this.colleagues = in.createTypedArrayList(Colleague.CREATOR);
    }

    public Department(JSONObject response) {
        super(response);
        this.isDepartment = true;
    }

    public ArrayList<Department> getSubDepartments() {
        return subDepartments;
    }

    public ArrayList<Colleague> getColleagues() {
        return colleagues;
    }

    /**
     * Checks direct colleagues first, then recurses into each sub-department in list order and
     * returns the first match, or null if none is found. A colleague listed in several departments
     * is returned from whichever one is searched first.
     */
    public Colleague findColleague(long colleagueId) {
        Colleague targetMember = null;
        for (Colleague colleague : colleagues) {
            if (colleague.getId() == colleagueId) {
                targetMember = colleague;
                break;
            }
        }
        if (targetMember == null && subDepartments != null) {
            for (Department team : subDepartments) {
                Colleague found = team.findColleague(colleagueId);
                if (found != null) {
                    targetMember = found;
                    break;
                }
            }
        }
        return targetMember;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.subDepartments);
        dest.writeTypedList(this.colleagues);
    }

    @Override
    public int describeContents() {
        return 0;
    }



    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel source) {
            return new Department(source);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
