/*
 * Stand-in for HiPermission (me.weyye.hipermission), which no Maven repository serves: the members
 * the app calls. checkMutiPermission asks Android for the items' permissions that are not granted
 * yet, through a headless fragment of the activity it was created with, then reports every item in
 * order with its position: onGuarantee when granted (before or now), onDeny when denied; then
 * onFinish when all are granted, else onClose. With none missing it reports at once. The library's
 * explanation dialog is not shown: title, msg, animStyle and style are accepted and not used.
 */
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HiPermission {
    private final Context context;
    private List<PermissionItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public HiPermission title(String title) {
        return this;
    }

    public HiPermission msg(String msg) {
        return this;
    }

    public HiPermission animStyle(int styleId) {
        return this;
    }

    public HiPermission style(int styleId) {
        return this;
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (PermissionItem item : items) {
            if (!checkPermission(context, item.permission)) missing.add(item.permission);
        }
        if (missing.isEmpty()) {
            report(context, items, new HashSet<String>(), callback);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.items = items;
        fragment.callback = callback;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, "HiPermission").commitNowAllowingStateLoss();
        fragment.requestPermissions(missing.toArray(new String[0]), 1);
    }

    static void report(Context context, List<PermissionItem> items, Set<String> grantedNow,
                       PermissionCallback callback) {
        boolean all = true;
        for (int i = 0; i < items.size(); i++) {
            String permission = items.get(i).permission;
            if (grantedNow.contains(permission) || checkPermission(context, permission)) {
                callback.onGuarantee(permission, i);
            } else {
                all = false;
                callback.onDeny(permission, i);
            }
        }
        if (all) callback.onFinish();
        else callback.onClose();
    }

    /** Receives the answer to the request, reports it and leaves the activity. */
    public static final class RequestFragment extends Fragment {
        List<PermissionItem> items;
        PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Set<String> granted = new HashSet<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permissions[i]);
            }
            Context context = requireContext();
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            report(context, items, granted, callback);
        }
    }
}
