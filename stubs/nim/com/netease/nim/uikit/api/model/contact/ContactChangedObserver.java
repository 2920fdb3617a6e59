/*
 * Stand-in for NetEase NIM UIKit's ContactChangedObserver (com.netease.nim.uikit.api.model.contact): a listener of changes to the friend list and the black list.
 */
package com.netease.nim.uikit.api.model.contact;

import java.util.List;

public interface ContactChangedObserver {
    void onAddedOrUpdatedFriends(List<String> accounts);

    void onDeletedFriends(List<String> accounts);

    void onAddUserToBlackList(List<String> accounts);

    void onRemoveUserFromBlackList(List<String> accounts);
}
