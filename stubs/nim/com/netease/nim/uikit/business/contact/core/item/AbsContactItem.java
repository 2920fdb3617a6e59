/*
 * Stand-in for NetEase NIM UIKit's AbsContactItem (com.netease.nim.uikit.business.contact.core.item):
 * a row of a contact search, of a kind (1 a contact, 4 a session's messages, -1 a group label).
 */
package com.netease.nim.uikit.business.contact.core.item;

public abstract class AbsContactItem {
    public abstract int getItemType();
}
