/*
 * Robolectric tests of how the splash screen handles the two storage permissions at launch. Each
 * test launches the splash from the package's launch intent. Either the permissions are granted
 * beforehand, or the request the splash makes is answered with two denials through deny. The tests
 * expect the splash to ask again when the rationale flag is set, and otherwise to show a dialog
 * that leads to the app's settings. assertOpensMain then advances virtual time and checks that the
 * splash hands off to MainActivity and finishes.
 */
package com.quarario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quarario.activities.MainActivity;
import com.quarario.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

// J1: the launcher's SplashActivity and the storage permission.
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The order matters: deny pairs its two results with these names by index, and deniedAsksAgain
     * compares the requested array against this one.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity launch() {
        // getLaunchIntentForPackage resolves this package's launcher entry, so the splash gets
        // what the home screen would send; setup() then takes it through create, start and resume.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    // Answers the permission request that the splash screen made, as the system's dialog does.
    private void deny(SplashActivity splash) {
        // Taking the recorded request also removes it, so later getNextStartedActivity calls see
        // only what the splash starts after the answer.
        Intent request = shadowOf(splash).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, answer);
    }

    private void assertOpensMain(SplashActivity splash) {
        // Runs anything the splash posted with a delay of up to 800 ms of virtual time before the
        // hand-off is checked.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedOpensMainActivity() {
        // With both permissions granted before launch, there is nothing to ask for and the splash
        // should go straight to the hand-off.
        shadowOf(app).grantPermissions(STORAGE);
        assertOpensMain(launch());
    }

    @Test
    public void deniedAsksAgain() {
        SplashActivity splash = launch();
        // setup() alone made the request, with both names in STORAGE order.
        assertArrayEquals(STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // With the read permission's rationale flag true, a denial should lead to a second
        // request; the next test leaves the flag false and gets the dialog instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);

        deny(splash);

        // deny already took the first request, so this is the second one.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void neverAskShowsDialogThatOpensSettings() {
        SplashActivity splash = launch();
        // No rationale flag is set, so the shadow reports false for it.
        deny(splash);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // AlertDialog buttons deliver their click listener through a Handler message, so the
        // looper must be idled before the settings intent is recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(splash.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.quarario", settings.getDataString());

        // The grant stands for the user's change in settings; the result comes back with code 0
        // and no data, and the splash is still expected to move on.
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(splash).receiveResult(settings, 0, null);
        assertOpensMain(splash);
    }
}
