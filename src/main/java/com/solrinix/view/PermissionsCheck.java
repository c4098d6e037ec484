package com.solrinix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Checks a runtime permission and, if it is missing, asks for it. A rationale dialog is shown
 * first when the platform says one is due.
 */
public class PermissionsCheck {
    private static final String TAG = "iTarget::Permission";

    /**
     * Verifies that the permission has been granted. If it hasn't, then it
     * requests it from the user using a prompt.
     *
     * @param activity    The parent activity.
     * @param id          The request ID.
     * @param permission  The permission to check/request.
     * @param explanation Text that explains why the permission is needed.
     * @return If, and only if, the permission has been granted, true is
     * returned, else false.
     */
    public static boolean ensurePermission(final Activity activity,
                                           final int id,
                                           final String permission,
                                           final String explanation) {
        Log.i(TAG, "ensurePermission, permission=" + permission);
        int permissionState = ContextCompat.checkSelfPermission(activity,
                permission);

        // Only GRANTED returns early; denied and any unexpected state both go on to request the
        // permission.
        switch (permissionState) {
            case PackageManager.PERMISSION_DENIED:
                Log.i(TAG, "Permission has been denied");
                break;

            case PackageManager.PERMISSION_GRANTED:
                Log.i(TAG, "Permission is already granted");
                return true;

            default:
                Log.i(TAG, "Permission state unknown, " + permissionState);
                break;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Log.i(TAG, "Permission rationale required");

            // The request is sent only after the user taps OK. Dismissing the dialog another way,
            // such as with back, sends no request.
            new AlertDialog.Builder(activity)
                    .setTitle("Permission Required")
                    .setMessage(explanation)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.i(TAG, "Permissions rationale dismissed");
                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{permission}, id);
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        } else {
            Log.i(TAG, "Permission rationale is not required, requesting");
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission}, id);
        }

        // False also means a request may be pending; its outcome arrives later in the activity's
        // onRequestPermissionsResult under the same id.
        return false;
    }
}
