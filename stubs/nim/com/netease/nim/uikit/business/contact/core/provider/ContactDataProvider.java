/*
 * Stand-in for NetEase NIM UIKit's ContactDataProvider (com.netease.nim.uikit.business.contact.core.provider):
 * the results of a search, of the kinds asked for: contacts (1: the current account's sessions
 * whose account or name holds the text) and messages (4: per session, the text messages holding it).
 */
package com.netease.nim.uikit.business.contact.core.provider;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.item.MsgItem;
import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.MsgIndexRecord;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class ContactDataProvider {
    private final int[] itemTypes;

    public ContactDataProvider(int... itemTypes) {
        this.itemTypes = itemTypes;
    }

    public List<AbsContactItem> provide(String query) {
        List<AbsContactItem> items = new ArrayList<>();
        if (query == null || query.isEmpty()) {
            return items;
        }
        MsgService service = NIMClient.getService(MsgService.class);
        for (int type : itemTypes) {
            if (type == ContactItem.TYPE) {
                for (RecentContact recent : service.queryRecentContacts()) {
                    String id = recent.getContactId();
                    String name = UserInfoHelper.getUserTitleName(id, recent.getSessionType());
                    if (id.contains(query) || (name != null && name.contains(query))) {
                        items.add(new ContactItem(new IContact() {
                            @Override
                            public String getContactId() {
                                return id;
                            }

                            @Override
                            public String getDisplayName() {
                                return name;
                            }
                        }));
                    }
                }
            } else if (type == MsgItem.TYPE) {
                for (MsgIndexRecord record : service.searchAllSessions(query)) {
                    items.add(new MsgItem(record));
                }
            }
        }
        return items;
    }
}
