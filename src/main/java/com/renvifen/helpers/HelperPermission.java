/*
 * Wraps AndroidX runtime-permission checks and requests, and holds the request codes that
 * activities match in their permission-result callbacks. The request methods only launch the
 * system dialog. The user's answer arrives later through the activity's permission callback under
 * the given code, so each boolean returned describes the state before the dialog.
 */
package com.renvifen.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HelperPermission {
    /**
     * Request codes passed to requestPermissions; 10002 is also the code HelperMap uses for fine
     * location.
     */
    public static final int MY_PERM_READ_PHONE_NUMBERS = 10001;
    public static final int MY_PERM_ACCESS_FINE_LOCATION = 10002;
    public static final int MY_PERM_READ_CONTACTS = 10003;
    public static final int MY_PERM_RECORD_AUDIO = 10004;

    public static final int MY_PERM_EXTERNAL_STORAGE = 10101;
    public static final int MY_PERM_POST_NOTIFICATIONS = 10102;

    private static final String TAG = "Permissions";

    /**
     * Returns true when the permission is already granted and then requests nothing. On false, a
     * dialog has been launched and the caller must wait for the callback.
     */
    public static boolean checkAndRerquestPermission(Activity activity, String permission, int requestCode) {
        Debugger.log(activity, TAG, "checkAndRerquestPermission " + permission);
        boolean result = checkPermission(activity, permission);
        if (!result) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        return result;
    }

    /**
     * Collects only the permissions not yet granted and asks for all of them in one dialog under
     * one code. Returns true only when every listed permission is already granted, which includes
     * the case where none are passed.
     */
    public static boolean requestPermissions(Activity activity, int permissionCode, String ...permissions) {
        List<String> requestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            boolean result = checkPermission(activity, permission);
            if (!result)
                requestPermissions.add(permission);
        }
        if (!requestPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, requestPermissions.toArray(new String[0]), permissionCode);
            return false;
        }
        return true;
    }

    public static boolean checkPermission(Activity activity, String permission) {
        int result = ContextCompat.checkSelfPermission(activity, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static void getNotificationPermission(Activity activity)  {
        Debugger.log(activity, TAG, "start");
        try
        {
            Debugger.log(activity, TAG, "SDK_INT " + Build.VERSION.SDK_INT);
            // Notifications became a runtime permission at API level 33; on older versions they
            // need no request, so the method returns early.
            if (Build.VERSION.SDK_INT < 33)    return;

            int permissionCheck = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.POST_NOTIFICATIONS);
            Debugger.log(activity, TAG, "checkPermission " + permissionCheck);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                return;

            boolean permissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
            Debugger.log(activity, TAG, "permissionRationale " + permissionRationale);
            // The dialog is requested whenever the permission is not granted. The rationale
            // report is false before the permission has ever been requested, so it is only logged.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS }, MY_PERM_POST_NOTIFICATIONS);
            Debugger.log(activity, TAG, "end");
        }
        catch (Exception e)
        {
            Debugger.log(activity, TAG, e);
            e.printStackTrace();
        }
    }
}
