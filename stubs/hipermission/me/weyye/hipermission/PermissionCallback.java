/*
 * Stand-in for HiPermission's PermissionCallback (me.weyye.hipermission), which no Maven
 * repository serves: told per item whether it is granted, then whether all are (onFinish) or not
 * (onClose).
 */
package me.weyye.hipermission;

public interface PermissionCallback {
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
