/*
 * After one full start of MainActivity, checks that the scan sorted and split the folder's files.
 * It also checks that the tabs and the pager keep each other in step, with the selected tab's icon
 * tinted white and the others colorPrimaryLight.
 */
package com.quarario;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quarario.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

// J2: the main screen's tabs and its first scan of the status folder.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Statuses.reset();
    }

    private void assertTint(Drawable icon, int color) {
        // PorterDuffColorFilter equality compares color and mode, so this checks for an SRC_IN
        // tint of exactly the given color.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), icon.getColorFilter());
    }

    @Test
    public void tabsFollowThePagerAndTheFirstScanFillsBothLists() throws Exception {
        File oldPicture = Statuses.write("old.jpg", 100);
        File newPicture = Statuses.write("new.png", 300);
        File video = Statuses.write("clip.mp4", 200);
        File gif = Statuses.write("fun.gif", 400);
        // note.txt matches no suffix and must land in neither list.
        Statuses.write("note.txt", 500);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Each list runs newest first on its own: 300 before 100 for pictures and 400 before 200
        // for videos, however the two kinds interleave in time.
        assertEquals(Arrays.asList(newPicture, oldPicture), MainActivity.filesListForImage);
        assertEquals(Arrays.asList(gif, video), MainActivity.filesListForVideo);

        TabLayout tabs = main.tabLayout;
        ViewPager pager = main.findViewById(R.id.viewPager);
        int light = main.getResources().getColor(R.color.colorPrimaryLight);
        assertEquals(3, tabs.getTabCount());
        assertTint(tabs.getTabAt(0).getIcon(), Color.WHITE);
        assertTint(tabs.getTabAt(2).getIcon(), light);

        // Selecting a tab must move the pager and swap the tints. Setting the pager below must, in
        // turn, select the matching tab.
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        assertTint(tabs.getTabAt(0).getIcon(), light);
        assertTint(tabs.getTabAt(2).getIcon(), Color.WHITE);

        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTint(tabs.getTabAt(1).getIcon(), Color.WHITE);
    }
}
