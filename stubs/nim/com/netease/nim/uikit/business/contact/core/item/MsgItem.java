/*
 * Stand-in for NetEase NIM UIKit's MsgItem (com.netease.nim.uikit.business.contact.core.item): a
 * search result that is a session's matching messages.
 */
package com.netease.nim.uikit.business.contact.core.item;

import com.netease.nimlib.sdk.msg.model.MsgIndexRecord;

public class MsgItem extends AbsContactItem {
    public static final int TYPE = 4;
    private final MsgIndexRecord record;

    public MsgItem(MsgIndexRecord record) {
        this.record = record;
    }

    public MsgIndexRecord getRecord() {
        return record;
    }

    @Override
    public int getItemType() {
        return TYPE;
    }
}
