/*
 * Wraps one enterprise record parsed from JSON and exposes it through the display interfaces,
 * mostly by returning stored strings with null turned into an empty string. updateFromJson fills
 * every scalar field and appends each industry name from the "industrys" array. getRemark falls
 * back to that list when the single industry string is empty. getContacts and getCount share a
 * cached contact list built from contact, tel and entName.
 */
package com.galvavia.model;

import android.text.TextUtils;

import com.galvavia.display.IContactBook;
import com.galvavia.display.IEnterprise;
import com.galvavia.display.IEnterpriseItemDisplayable;
import com.galvavia.support.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BigDataBean implements IEnterprise, IEnterpriseItemDisplayable {

    private String industry;
    private String contact;
    private String province;
    private String regState;
    private String legalRep;
    private String cid;
    private String domain;
    private String city;
    private int contactsCount;
    private String district;
    private List<String> industries = new ArrayList<>();
    private String regCap;
    private String entName;
    private String estDate;
    private String opScope;
    private String tel;

    /**
     * Null until the first getContacts call; after that the same list object is returned on every
     * call.
     */
    private ArrayList<IContactBook> contactBooks;


    @Override
    public Object getKey() {
        // Uses the empty-string fallback, so a bean whose cid was never set still yields a
        // non-null key.
        return getCidSafe();
    }

    /**
     * Fields stay null and the lists stay empty until updateFromJson runs.
     */
    public BigDataBean() {
    }

    public BigDataBean(JSONObject jsonObj) {
        // With a null object the bean is left as the no-arg constructor leaves it.
        if (jsonObj == null)
            return;
        updateFromJson(jsonObj);
    }

    @Override
    public String getRemark() {
        // Example: industry "" and industries [A, B] returns the two names joined by "、". With no
        // list entries, or if joinList returns null, the result is an empty string.
        if (TextUtils.isEmpty(industry)) {

            if (industries.isEmpty()) {
                return "";
            }
            else {
                String s = TimeUtils.joinList(industries, "、");
                if (s != null) {
                    return s;
                }
            }
            return "";

        }
        return industry;
    }

    public String getProvince() {
        return province;
    }

    public String getCid() {
        return cid;
    }

    public String getCity() {
        return city;
    }

    public int getContactsCount() {
        return contactsCount;
    }

    public String getDistrict() {
        return district;
    }

    public String getEntName() {
        return entName;
    }

    public String getEstDate() {
        return estDate;
    }

    public String getOpScope() {
        return opScope;
    }

    @Override
    public void updateFromJson(JSONObject jsonObj) {
        // optString returns an empty string, not null, for a missing key, so after this call the
        // string fields are non-null; optInt gives 0 for a missing contactscount.
        industry = jsonObj.optString("industry");

        contact = jsonObj.optString("contact");
        province = jsonObj.optString("province");
        regState = jsonObj.optString("regstate");
        legalRep = jsonObj.optString("lerep");
        cid = jsonObj.optString("cid");
        domain = jsonObj.optString("dom");
        city = jsonObj.optString("city");
        contactsCount = jsonObj.optInt("contactscount");
        district = jsonObj.optString("district");
        regCap = jsonObj.optString("regcap");
        entName = jsonObj.optString("entname");
        estDate = jsonObj.optString("estdate");
        opScope = jsonObj.optString("opscope");
        tel = jsonObj.optString("tel");

        // 行业列表
        JSONArray oneObjs = jsonObj.optJSONArray("industrys");
        // Entries are appended to the existing list, which is not cleared first. Array elements
        // that are not objects are skipped, and an object without "industry" adds an empty string.
        if (oneObjs != null && oneObjs.length() > 0) {
            for (int i = 0, j = oneObjs.length(); i < j; i++) {
                JSONObject one = oneObjs.optJSONObject(i);
                if (one != null) {
                    industries.add(one.optString("industry"));
                }
            }
        }

    }

    @Override
    public String getCode() {
        return emptyIfNull(entName);
    }

    @Override
    public String getStatus() {
        return province + " " + city;
    }

    /**
     * Built once on first call and cached, so a later updateFromJson does not change it. It holds at
     * most one entry, only when tel is non-empty. Because tel has no setter, entName has already
     * been set by updateFromJson and is not null when passed to setNotes.
     */
    @Override
    public List<IContactBook> getContacts() {
        if (contactBooks == null) {

            contactBooks = new ArrayList<>();

            if (!TextUtils.isEmpty(tel)) {
                ContactBook contactBook = new ContactBook();
                contactBook.setName(contact);
                contactBook.setTel(tel);
                contactBook.setNotes(entName);
                contactBooks.add(contactBook);
            }

        }
        return contactBooks;
    }

    @Override
    public int getCount() {
        // Counts through getContacts, so calling this builds the cached list; the result is 0 or
        // 1.
        return getContacts().size();
    }

    @Override
    public String getName() {
        return emptyIfNull(entName);
    }

    @Override
    public String getAddress() {
        return emptyIfNull(regCap);
    }

    @Override
    public String getContact() {
        return emptyIfNull(estDate);
    }

    @Override
    public String getIndustry() {
        return emptyIfNull(legalRep);
    }

    public String getCidSafe() {
        return emptyIfNull(cid);
    }

    @Override
    public String getScale() {
        return emptyIfNull(opScope);
    }

    @Override
    public String getLogo() {
        return emptyIfNull(regState);
    }

    /**
     * Shared by the getters so that display code never receives null for these fields.
     */
    private String emptyIfNull(String str) {
        return str == null ? "" : str;
    }

    @Override
    public IEnterprise getEnterprise() {
        // The bean serves as its own enterprise object for the item-display interface.
        return this;
    }
}
