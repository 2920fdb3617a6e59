/*
 * Stand-in for NetEase NIM UIKit's ContactGroupStrategy (com.netease.nim.uikit.business.contact.core.model):
 * the groups search results are shown in: each with a key, an order and a label; belongs says a
 * result's group (null: in none, so not shown).
 */
package com.netease.nim.uikit.business.contact.core.model;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ContactGroupStrategy {
    /** A group of the strategy. */
    public static final class Group {
        public final String key;
        public final int order;
        public final String label;

        Group(String key, int order, String label) {
            this.key = key;
            this.order = order;
            this.label = label;
        }
    }

    private final List<Group> groups = new ArrayList<>();

    protected void add(String key, int order, String label) {
        groups.add(new Group(key, order, label));
    }

    public abstract String belongs(AbsContactItem item);

    /** The groups in their order. */
    public List<Group> getGroups() {
        List<Group> sorted = new ArrayList<>(groups);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.order, b.order));
        return sorted;
    }
}
