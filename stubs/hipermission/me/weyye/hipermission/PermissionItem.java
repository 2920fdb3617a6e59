/*
 * Stand-in for HiPermission's PermissionItem (me.weyye.hipermission), which no Maven repository
 * serves: a permission with the name and icon the library's dialog shows for it.
 */
package me.weyye.hipermission;

public class PermissionItem {
    final String permission;
    final String permissionName;
    final int permissionIconRes;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        this.permission = permission;
        this.permissionName = permissionName;
        this.permissionIconRes = permissionIconRes;
    }
}
