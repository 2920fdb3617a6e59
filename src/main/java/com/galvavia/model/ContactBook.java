/*
 * Holds one contact's name, phone and note for display. Values come either from the setters or
 * from updateFromJson, and the id stays an empty string unless the JSON supplies "_id".
 */
package com.galvavia.model;

import com.galvavia.display.IContactBook;

import org.json.JSONObject;

/**
 * <p>
 * 联系方式
 */
public class ContactBook implements IContactBook {
    private String id = "";
    private String name; // 姓名
    private String tel;       // 电话号码
    private String notes;     // 备注

    @Override
    public Object getKey() {
        return getId();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }


    public void setNotes(String notes) {
        // Strips every run from "<" to the next ">", so "<b>Acme</b> Co" becomes "Acme Co"; a null
        // argument throws NullPointerException.
        this.notes = notes.replaceAll("<[^>]*>", "");//去掉所有标签
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPhone() {
        return tel;
    }

    public String getId() {
        return id;
    }


    @Override
    public String getDepartment() {
        return notes;
    }


    @Override
    public void updateFromJson(JSONObject jsonObj) {
        if (jsonObj == null)
            return;
        id = jsonObj.optString("_id");
        name = jsonObj.optString("name");
        tel = jsonObj.optString("tel");
    }
}
