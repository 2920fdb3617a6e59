/*
 * Part of the stand-in for NetEase NIM UIKit (com.netease.nim.uikit.business.contact.core.item):
 * the label row that starts a group of search results.
 */
package com.netease.nim.uikit.business.contact.core.item;

public class LabelItem extends AbsContactItem {
    public static final int TYPE = -1;
    private final String text;

    public LabelItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getItemType() {
        return TYPE;
    }
}
