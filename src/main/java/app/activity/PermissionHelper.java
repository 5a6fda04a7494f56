package app.activity;

import android.app.Activity;
import android.content.Context;

/**
 * Runtime permission checks and requests for the launcher and its plug-ins.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    // The outcome comes back to the activity's onRequestPermissionsResult under requestCode.
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
