/*
 * Stand-in for NetEase NIM UIKit's LabelHolder (com.netease.nim.uikit.business.contact.core.viewholder):
 * the row of a group label.
 */
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;

public class LabelHolder extends AbsContactViewHolder<LabelItem> {
    private TextView label;

    @Override
    public View inflate(LayoutInflater inflater) {
        label = new TextView(context);
        label.setTextSize(12);
        return label;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, LabelItem item) {
        label.setText(item.getText());
    }
}
