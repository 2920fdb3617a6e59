/*
 * Bundles a group name, an id and a list of LocalContact entries, and implements Parcelable so a
 * group can be passed between Android components. writeToParcel and the Parcel constructor must
 * handle name, id and contacts in the same order, or the fields are read back shifted.
 */
package com.galvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;


public class GroupEntity implements Parcelable {
    private String name;
    private String id;
    private ArrayList<LocalContact> contacts;

    public GroupEntity() {

    }

    protected GroupEntity(Parcel in) {
        name = in.readString();
        id = in.readString();
        // Returns null when a null list was written, so contacts can be null after unparceling.
        contacts = in.createTypedArrayList(LocalContact.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        // The order must match the Parcel constructor: name, id, then contacts.
        dest.writeTypedList(contacts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<LocalContact> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<LocalContact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public String toString() {
        // Calls toString on contacts, so it throws NullPointerException when the list is null.
        return "id:" + id + ",name:" + name + ",contact:" + contacts.toString();
    }
}
