/*
 * Checks which of the given runtime permissions the activity lacks, asks the system only for
 * those, and reports one verdict to a single IPermissionsResult. chekPermissions stores the
 * callback and then either passes at once or starts a request with REQUEST_CODE. The activity must
 * then forward its onRequestPermissionsResult here, where any denial calls forbitPermissons.
 */
package com.dorvanor.boomegg;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/** Asks for the permissions that are not granted yet and tells the result. */
public class PermissionsUtils {

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }

    private static final int REQUEST_CODE = 100;
    private static final PermissionsUtils instance = new PermissionsUtils();

    /**
     * Holds only the latest caller, so a second check made before the first one is answered
     * replaces it.
     */
    private IPermissionsResult permissionsResult;

    public static PermissionsUtils getInstance() {
        return instance;
    }

    public void chekPermissions(Activity activity, String[] permissions, IPermissionsResult result) {
        permissionsResult = result;
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            result.passPermissons();
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Answers that carry another request code, or that arrive before any check, are ignored;
        // an empty grantResults array falls through to passPermissons.
        if (requestCode != REQUEST_CODE || permissionsResult == null) {
            return;
        }
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                permissionsResult.forbitPermissons();
                return;
            }
        }
        permissionsResult.passPermissons();
    }
}
