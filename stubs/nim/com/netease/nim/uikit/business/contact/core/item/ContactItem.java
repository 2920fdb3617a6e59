/*
 * Stand-in for NetEase NIM UIKit's ContactItem (com.netease.nim.uikit.business.contact.core.item):
 * a search result that is a contact.
 */
package com.netease.nim.uikit.business.contact.core.item;

import com.netease.nim.uikit.business.contact.core.model.IContact;

public class ContactItem extends AbsContactItem {
    public static final int TYPE = 1;
    private final IContact contact;

    public ContactItem(IContact contact) {
        this.contact = contact;
    }

    public IContact getContact() {
        return contact;
    }

    @Override
    public int getItemType() {
        return TYPE;
    }
}
