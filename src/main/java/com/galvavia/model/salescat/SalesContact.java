package com.galvavia.model.salescat;

import com.galvavia.display.ITaskPendingDisplayable;

import org.json.b;

/**
 * Maps contact fields onto the display slots: name is entName, description is contact, owner is
 * tel, deadline is province and priority is city. carrier is stored but never returned.
 */
public class SalesContact implements ITaskPendingDisplayable {
    private String entName;
    private String carrier;
    private String cid;
    private String city;
    private String contact;
    private String tel;
    private String province;

    public SalesContact(){

    }
    /**
     * Reads the same keys as fromJson. Keep the two in step when adding a field. The argument must
     * be non-null.
     */
    public SalesContact(b json) {
        cid = json.r("cid");
        entName = json.r("entname");
        city = json.r("city");
        contact = json.r("contact");
        carrier = json.r("carrier");
        tel = json.r("tel");
        province = json.r("province");
    }

    @Override
    public void fromJson(b json) {
        cid = json.r("cid");
        entName = json.r("entname");
        city = json.r("city");
        contact = json.r("contact");
        carrier = json.r("carrier");
        tel = json.r("tel");
        province = json.r("province");
    }

    @Override
    public String getName() {
        return entName;
    }

    @Override
    public String getDescription() {
        return contact;
    }

    @Override
    public String getOwner() {
        return tel;
    }

    @Override
    public String getDeadline() {
        return province;
    }

    @Override
    public String getPriority() {
        return city;
    }

    @Override
    public Object getKey() {
        return getCid();
    }

    public String getCid() {
        return cid;
    }
}
