/*
 * Stand-in for NetEase NIM UIKit's ContactDataAdapter (com.netease.nim.uikit.business.contact.core.model):
 * the list of a search's results: query asks the provider, the results are grouped by the strategy
 * (each group under its label) and drawn by the holder added for their kind.
 */
package com.netease.nim.uikit.business.contact.core.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactDataAdapter extends BaseAdapter {
    private final Context context;
    private final ContactGroupStrategy groupStrategy;
    private final ContactDataProvider dataProvider;
    private final Map<Integer, Class<? extends AbsContactViewHolder<? extends AbsContactItem>>> holders = new HashMap<>();
    private final List<AbsContactItem> rows = new ArrayList<>();

    public ContactDataAdapter(Context context, ContactGroupStrategy groupStrategy, ContactDataProvider dataProvider) {
        this.context = context;
        this.groupStrategy = groupStrategy;
        this.dataProvider = dataProvider;
    }

    public void addViewHolder(int itemType, Class<? extends AbsContactViewHolder<? extends AbsContactItem>> holder) {
        holders.put(itemType, holder);
    }

    public void query(String text) {
        List<AbsContactItem> results = dataProvider.provide(text);
        rows.clear();
        for (ContactGroupStrategy.Group group : groupStrategy.getGroups()) {
            List<AbsContactItem> members = new ArrayList<>();
            for (AbsContactItem item : results) {
                if (group.key.equals(groupStrategy.belongs(item))) {
                    members.add(item);
                }
            }
            if (members.isEmpty()) {
                continue;
            }
            if (!TextUtils.isEmpty(group.label)) {
                rows.add(new LabelItem(group.label));
            }
            rows.addAll(members);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return rows.get(position).getItemType() != LabelItem.TYPE;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsContactItem item = rows.get(position);
        Class<? extends AbsContactViewHolder<? extends AbsContactItem>> holderClass = holders.get(item.getItemType());
        if (holderClass == null) {
            return new View(context);
        }
        AbsContactViewHolder holder = convertView == null ? null : (AbsContactViewHolder) convertView.getTag();
        View row = convertView;
        if (holder == null || holder.getClass() != holderClass) {
            try {
                holder = holderClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't make " + holderClass.getName(), e);
            }
            row = holder.create(context);
            row.setTag(holder);
        }
        holder.refresh(this, position, item);
        return row;
    }
}
