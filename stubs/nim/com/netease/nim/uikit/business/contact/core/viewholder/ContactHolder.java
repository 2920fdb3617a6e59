/*
 * Stand-in for NetEase NIM UIKit's ContactHolder (com.netease.nim.uikit.business.contact.core.viewholder):
 * the row of a contact: its name.
 */
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;

public class ContactHolder extends AbsContactViewHolder<ContactItem> {
    private TextView name;

    @Override
    public View inflate(LayoutInflater inflater) {
        name = new TextView(context);
        name.setTextSize(16);
        return name;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem item) {
        name.setText(item.getContact().getDisplayName());
    }
}
