/*
 * Maps each kind of access to the Android runtime permissions it needs on the running API level.
 * Checks, rationale tests, launcher requests and the explanation dialog are all built on that one
 * mapping, so every method agrees on what a type means. The caller owns the ActivityResultLauncher
 * and receives the grant results, and nothing here keeps state. A usual flow calls hasPermission,
 * shows the dialog when it is false, and the dialog either launches the request again or opens the
 * app's settings page.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalsarix.videowatermark.R;

/**
 * Runtime permissions of the app, per kind of access and API level: checks, rationale dialogs
 * and requests through the caller's RequestMultiplePermissions launcher.
 */
public class PermissionHelper {

    /**
     * The order of these constants matters: showPermissionDialog picks its message by ordinal, so
     * its messages array must follow this same order.
     */
    public enum PermissionType { VIDEO, MEDIA, NOTIFICATION, IMAGE, CAMERA }

    /** The permissions a type needs on this device; empty when nothing has to be granted. */
    public static String[] getPermissions(PermissionType type) {
        // API 33 (TIRAMISU) split storage reading into per-media permissions and added
        // POST_NOTIFICATIONS; below it, the single READ_EXTERNAL_STORAGE covers both images and
        // video.
        boolean media = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        switch (type) {
            case VIDEO:
                return new String[]{media ? Manifest.permission.READ_MEDIA_VIDEO : storage};
            case MEDIA:
                return media ? new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO} : new String[]{storage};
            case IMAGE:
                return new String[]{media ? Manifest.permission.READ_MEDIA_IMAGES : storage};
            case NOTIFICATION:
                // Below API 33 notifications need no runtime grant, so this empty array makes
                // hasPermission return true and shouldShowRationale return false.
                return media ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0];
            default:
                return new String[]{Manifest.permission.CAMERA};
        }
    }

    /**
     * True only when every listed permission is granted, so on API 33 MEDIA is false if either
     * images or video is denied; an empty list gives true.
     */
    public static boolean hasPermission(Context context, PermissionType type) {
        for (String permission : getPermissions(type)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any one listed permission would get a rationale; an empty list gives false.
     */
    public static boolean shouldShowRationale(Activity activity, PermissionType type) {
        for (String permission : getPermissions(type)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void requestPermissions(ActivityResultLauncher<String[]> launcher, PermissionType type) {
        launcher.launch(getPermissions(type));
    }

    /**
     * Explains why the access is needed. Its button asks again through the launcher, or, when
     * the user was already asked and the system will no longer ask, opens the app's settings.
     */
    public static void showPermissionDialog(final Activity activity, String title, boolean alreadyAsked,
                                            final PermissionType type, final ActivityResultLauncher<String[]> launcher) {
        // A rationale that is false for every permission is also false before the first request,
        // so alreadyAsked is needed to tell that case from one where the system will no longer
        // show its prompt and only the settings page can grant access.
        final boolean toSettings = alreadyAsked && !shouldShowRationale(activity, type);
        int[] messages = {R.string.permission_video_message, R.string.permission_media_message,
                R.string.permission_notification_message, R.string.permission_image_message,
                R.string.permission_camera_message};
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(messages[type.ordinal()])
                .setNegativeButton(R.string.permission_not_now, null)
                .setPositiveButton(toSettings ? R.string.permission_settings : R.string.permission_allow, (dialog, which) -> {
                    if (toSettings) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    } else {
                        requestPermissions(launcher, type);
                    }
                })
                .show();
    }
}
