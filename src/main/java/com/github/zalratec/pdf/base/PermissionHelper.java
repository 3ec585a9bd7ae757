package com.github.zalratec.pdf.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.github.zalratec.application.MyApplication;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * Storage permission check. The request itself goes through Dexter; when the user refuses, the
 * app's settings screen is opened with REQUEST_CODE_SETTINGS so the caller can check again in
 * onActivityResult.
 */
public class PermissionHelper {

    private static final int REQUEST_CODE_STORAGE = 100;
    private static final int REQUEST_CODE_SETTINGS = 1000;

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface IPermission {
        void onPermissionsGranted(int requestCode);
    }

    /**
     * Returns true when storage access is already granted. Otherwise asks for it and returns
     * false; a later grant is reported to listener.
     */
    public static boolean checkReadWritePermission(final Activity activity, final IPermission listener) {
        // When storage access is already granted, this returns at once and the listener is never
        // called.
        if (MyApplication.hasPermissions(activity, STORAGE_PERMISSIONS)) {
            return true;
        }
        // Dexter shows the system dialog, and the result arrives later in onPermissionsChecked.
        Dexter.withActivity(activity)
                .withPermissions(STORAGE_PERMISSIONS)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // Reported with REQUEST_CODE_STORAGE so the listener can tell this
                            // grant from the settings round trip.
                            listener.onPermissionsGranted(REQUEST_CODE_STORAGE);
                        } else {
                            // If even one of the two permissions is refused, the user is sent to
                            // the app's settings page.
                            openSettings(activity);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                   PermissionToken token) {
                        // No rationale is shown. The request goes on straight away, because Dexter
                        // waits on the token otherwise.
                        token.continuePermissionRequest();
                    }
                })
                .check();
        // False means the answer is still pending, not that access was denied.
        return false;
    }

    private static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
    }
}
