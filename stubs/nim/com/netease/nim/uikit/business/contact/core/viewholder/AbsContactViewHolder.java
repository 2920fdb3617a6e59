/*
 * Stand-in for NetEase NIM UIKit's AbsContactViewHolder (com.netease.nim.uikit.business.contact.core.viewholder):
 * draws one kind of search result: inflate makes the row, refresh shows an item in it.
 */
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;

public abstract class AbsContactViewHolder<T extends AbsContactItem> {
    protected Context context;

    public final View create(Context rowContext) {
        context = rowContext;
        return inflate(LayoutInflater.from(rowContext));
    }

    public abstract View inflate(LayoutInflater inflater);

    public abstract void refresh(ContactDataAdapter adapter, int position, T item);
}
