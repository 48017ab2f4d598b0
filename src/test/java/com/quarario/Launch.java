/*
 * Runs the app end to end under Robolectric. It copies the given status files into the test
 * folder, grants storage permissions, starts SplashActivity from the launcher intent and lets it
 * hand off, then starts MainActivity with the intent the splash started. Instead of asserting
 * anything, it prints the tabs and each grid's file names in the order shown, taking the names
 * from MainActivity's shared lists.
 */
package com.quarario;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quarario.activities.MainActivity;
import com.quarario.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

// Starts the app under Robolectric as a device would, with the statuses of -Dstatuses=DIR, and
// prints what the main screen shows. Not part of the default test run (see README).
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        Statuses.reset();
        // Without the property the current directory is used. A path that is not a readable
        // directory gives null, and nothing is copied.
        File[] given = new File(System.getProperty("statuses", ".")).listFiles();
        for (File file : given == null ? new File[0] : given) {
            // COPY_ATTRIBUTES keeps modification times, so the grids order the copies as the
            // originals were ordered.
            Files.copy(file.toPath(), new File(Statuses.folder(), file.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front, so no permission prompt stands in the way
        // of the scan.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Idles 800 ms of main-looper time so the splash has started its next activity before that
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // MainActivity is built from the splash's own intent, so anything the splash put on it
        // arrives as it would on a device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        System.out.println("Screen: " + main.getClass().getSimpleName() + (splash.isFinishing() ? " (splash finished)" : ""));
        TabLayout tabs = main.tabLayout;
        // Names are matched to tabs by index: pictures at 0, videos at 1, help at 2.
        String[] names = {"pictures", "videos", "help"};
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + names[i] + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
        }
        printGrid(main, 0, R.id.rvImageList, MainActivity.filesListForImage);
        printGrid(main, 1, R.id.rvVideoList, MainActivity.filesListForVideo);
    }

    private void printGrid(MainActivity main, int tab, int gridId, List<File> files) {
        main.tabLayout.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(gridId);
        System.out.println("Grid " + tab + ", " + grid.getAdapter().getItemCount() + " shown, newest first:");
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Each name is read from the shared list at the row's index, the same order the grid
            // displays.
            System.out.println("  " + files.get(i).getName());
        }
        // The two grids use different empty-state views.
        View empty = main.findViewById(tab == 0 ? R.id.llNoStatusFound : R.id.tvNoStatusMsg);
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println("  (no status found)");
        }
    }
}
