/*
 * Splash screen that lets the user into MainActivity only once external storage read and write
 * access is held. init asks the dispatcher to check or request both permissions. When they are
 * granted, onAllow opens MainActivity after 800 ms and finishes the splash. A plain denial asks
 * again at once. A permanent denial opens a dialog that sends the user to this app's system
 * settings page, and returning from there under REQ_CODE runs the check once more.
 */
package com.quarario.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.quarario.R;
import com.quarario.util.CustomDialog;

public class SplashActivity extends AppCompatActivity {

    private Context mContext;
    private int REQ_CODE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        init();
    }

    public void init() {
        mContext = this;
        SplashActivityPermissionsDispatcher.onAllowWithPermissionCheck(this);
    }

    //======================== Runtime permission

    void onAllow() {

        // Finishing after the start keeps the splash off the back stack, so backing out of
        // MainActivity does not land here again.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(mContext, MainActivity.class));
            finish();
        }, 800);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void onDenied() {
        // Re-requesting right away means the prompt keeps returning until the user grants access
        // or picks the never-ask option.
        SplashActivityPermissionsDispatcher.onAllowWithPermissionCheck(this);
    }

    void onNeverAsk() {
        openSettingDialog(mContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a return from the settings screen opened by openSettingDialog carries REQ_CODE, so
        // the permission is checked again after the user may have changed it there.
        if (requestCode == REQ_CODE) {
            SplashActivityPermissionsDispatcher.onAllowWithPermissionCheck(this);
        }
    }

    public void openSettingDialog(Context context) {
        CustomDialog.openSingleClickDialog(context,
                getString(R.string.alert),
                getString(R.string.permission_message),
                false,
                "Setting",
                new CustomDialog.SingleClickInterface() {
                    @Override
                    public void onSingleClick(DialogInterface dialogInterface) {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", context.getPackageName(), null));
                        startActivityForResult(i, REQ_CODE);
                    }
                });
    }

}
