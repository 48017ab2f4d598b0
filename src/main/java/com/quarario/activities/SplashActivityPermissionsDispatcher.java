/*
 * Static helper that calls SplashActivity.onAllow only when both storage permissions are already
 * held, and otherwise requests them under request code 0. When the result arrives, it calls
 * onAllow, onDenied or onNeverAsk on the activity.
 */
package com.quarario.activities;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
    private static final int REQUEST_ONALLOW = 0;

    private static final String[] PERMISSION_ONALLOW = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private SplashActivityPermissionsDispatcher() {
    }

    static void onAllowWithPermissionCheck(SplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONALLOW)) {
            target.onAllow();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ONALLOW, REQUEST_ONALLOW);
        }
    }

    static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ONALLOW:
                // verifyPermissions needs every entry of grantResults granted, so partial grants
                // count as denial.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onAllow();
                } else {
                    // After a refusal, a false rationale flag means the system will no longer show
                    // the prompt, so the user is routed to settings instead of being asked again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONALLOW)) {
                        target.onNeverAsk();
                    } else {
                        target.onDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
