/*
 * Stand-in for NetEase NIM UIKit's IContact (com.netease.nim.uikit.business.contact.core.model): a
 * contact's account and shown name.
 */
package com.netease.nim.uikit.business.contact.core.model;

public interface IContact {
    String getContactId();

    String getDisplayName();
}
