/*
 * Robolectric tests for the picture and video grids, each run once per grid through a descriptor
 * array. Helpers select the grid's tab, find its root view, and idle the main looper before
 * reading rows so that layout and posted work are done. Files come from Statuses, whose second
 * write argument sets recency: a larger one is listed first. Selection is checked only from
 * outside, through each row's ivSelected mark, the count text and the visibility of the
 * download-and-share bar.
 */
package com.quarario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quarario.activities.MainActivity;
import com.quarario.util.Constants;
import com.quarario.util.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

// J3 to J8: the picture and video grids as MainActivity hosts them.
@RunWith(RobolectricTestRunner.class)
public class GridTest {
    /**
     * Each descriptor holds the tab index, the grid's RecyclerView id, its empty-state view id and
     * its selection-bar id. The two grids use different ids for both views, so tests read them
     * from here.
     */
    private static final int[] PICTURES = {0, R.id.rvImageList, R.id.llNoStatusFound, R.id.llDownloadShare};
    private static final int[] VIDEOS = {1, R.id.rvVideoList, R.id.tvNoStatusMsg, R.id.llDownloadShareVideo};

    private MainActivity main;

    @Before
    public void setUp() {
        // Each test starts from an empty status folder. Tests that build MainActivity once per
        // grid reset again at the end of each pass.
        Statuses.reset();
    }

    private void start() {
        // Builds and fully starts a fresh MainActivity, which scans the folder as it starts, so
        // files must be written before this call or picked up by a pull.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // Shows the grid's tab and gives its root view.
    private View show(int[] grid) {
        main.tabLayout.getTabAt(grid[0]).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The grid's root is taken as the RecyclerView's grandparent, which is where its empty
        // view, selection bar and buttons are looked up.
        return (View) main.findViewById(grid[1]).getParent().getParent();
    }

    private RecyclerView list(View root, int[] grid) {
        return root.findViewById(grid[1]);
    }

    private View item(View root, int[] grid, int position) {
        // Idling first lets pending layout run so the holder at the position exists. A position
        // that is not laid out gives null, and the call then fails.
        shadowOf(Looper.getMainLooper()).idle();
        return list(root, grid).findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean marked(View root, int[] grid, int position) {
        return item(root, grid, position).findViewById(R.id.ivSelected).getVisibility() == View.VISIBLE;
    }

    private String count(View root) {
        return ((TextView) root.findViewById(R.id.tvSelectedItemCount)).getText().toString();
    }

    private String snackbar() {
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar's text view is found by the Material library's id among the activity's
        // views, after idling so the snackbar has been shown.
        return ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    // The pull itself is the library's; this calls the listener that the grid registered on it.
    private void pullDown(View root) throws Exception {
        SwipeRefreshLayout layout = root.findViewById(R.id.pullToRefresh);
        // The layout has no getter for its refresh listener, so the listener is read from the
        // library's private mListener field by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is switched on first, as a real pull does, so the loop below can wait for the
        // grid to switch it off.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Waits at most 500 rounds of 10 ms, about five seconds, idling the main looper each round
        // so work posted back to it runs. After that the refresh must have ended.
        for (int i = 0; i < 500 && layout.isRefreshing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void gridsListTheirFilesNewestFirstInTwoColumns() throws Exception {
        Statuses.write("old.jpg", 100);
        Statuses.write("new.png", 300);
        // upper.JPG is left out because the suffix check is case-sensitive. Each grid therefore
        // counts exactly two files: new.png and old.jpg for pictures, fun.gif and clip.mp4 for
        // videos.
        Statuses.write("upper.JPG", 350);
        Statuses.write("clip.mp4", 200);
        Statuses.write("fun.gif", 400);
        start();

        for (int[] grid : new int[][]{PICTURES, VIDEOS}) {
            View root = show(grid);
            RecyclerView list = list(root, grid);
            assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
            assertEquals(2, list.getAdapter().getItemCount());
            // A non-null drawable on the row's first child shows that the thumbnail was set.
            assertNotNull(((ImageView) ((ViewGroup) item(root, grid, 0)).getChildAt(0)).getDrawable());
            // With files present, the empty-state view is INVISIBLE rather than GONE.
            assertEquals(View.INVISIBLE, root.findViewById(grid[2]).getVisibility());
        }
    }

    @Test
    public void pullToRefreshRescansTheFolder() throws Exception {
        start();
        for (int[] grid : new int[][]{PICTURES, VIDEOS}) {
            View root = show(grid);
            // The folder is empty when MainActivity starts, so the empty-state view shows until a
            // pull rescans.
            assertEquals(View.VISIBLE, root.findViewById(grid[2]).getVisibility());

            // Pictures and videos go to different lists by suffix, and the picture is deleted
            // before the video pass, so each pass sees only its own file.
            File file = Statuses.write(grid == PICTURES ? "a.jpg" : "a.mp4", 100);
            pullDown(root);
            assertEquals(1, list(root, grid).getAdapter().getItemCount());
            assertEquals(View.INVISIBLE, root.findViewById(grid[2]).getVisibility());

            // The long press enters selection mode. The next pull, made after the file is deleted,
            // must end that mode and empty the grid.
            item(root, grid, 0).performLongClick();
            assertEquals(View.VISIBLE, root.findViewById(grid[3]).getVisibility());
            file.delete();
            pullDown(root);
            assertEquals(View.GONE, root.findViewById(grid[3]).getVisibility());
            assertEquals(0, list(root, grid).getAdapter().getItemCount());
            assertEquals(View.VISIBLE, root.findViewById(grid[2]).getVisibility());
        }
    }

    private View startWithThree(int[] grid) throws Exception {
        for (int i = 0; i < 3; i++) {
            // Timestamps 100, 99 and 98 put s0, s1 and s2 at positions 0, 1 and 2.
            Statuses.write("s" + i + (grid == PICTURES ? ".jpg" : ".mp4"), 100 - i);
        }
        start();
        return show(grid);
    }

    @Test
    public void longPressSelectsTapsToggleAndBackEndsSelectionFirst() throws Exception {
        for (int[] grid : new int[][]{PICTURES, VIDEOS}) {
            View root = startWithThree(grid);
            // A long press selects its row, and later taps toggle rows instead of opening them.
            // The count follows the number marked: 1, then 2, then back to 1.
            item(root, grid, 0).performLongClick();
            assertTrue(marked(root, grid, 0));
            assertEquals("1", count(root));
            item(root, grid, 2).performClick();
            assertEquals("2", count(root));
            item(root, grid, 0).performClick();
            assertFalse(marked(root, grid, 0));
            assertEquals("1", count(root));

            // The bar's back icon ends selection mode and clears every mark.
            root.findViewById(R.id.ivBack).performClick();
            assertEquals(View.GONE, root.findViewById(grid[3]).getVisibility());
            assertFalse(marked(root, grid, 2));

            item(root, grid, 1).performLongClick();
            // The first back press only ends selection mode and sets Constants.IS_BACK false, so
            // MainActivity stays. The second press finds no selection, sets the flag back to true
            // and finishes the activity.
            main.onBackPressed();
            assertFalse(Constants.IS_BACK);
            assertFalse(main.isFinishing());
            assertEquals(View.GONE, root.findViewById(grid[3]).getVisibility());
            main.onBackPressed();
            assertTrue(Constants.IS_BACK);
            assertTrue(main.isFinishing());
            Statuses.reset();
        }
    }

    @Test
    public void marksFollowTheirItemsWhenRowsAreRecycled() throws Exception {
        for (int[] grid : new int[][]{PICTURES, VIDEOS}) {
            // Forty rows are more than fit on screen, so scrolling to the end reuses row views
            // that showed position 0.
            for (int i = 0; i < 40; i++) {
                Statuses.write("s" + i + (grid == PICTURES ? ".jpg" : ".mp4"), 100 - i);
            }
            start();
            View root = show(grid);
            item(root, grid, 0).performLongClick();
            RecyclerView list = list(root, grid);
            list.scrollToPosition(39);
            shadowOf(Looper.getMainLooper()).idle();
            // No reused row may carry the mark of position 0, so the mark must come from selection
            // state and not from the view.
            for (int i = 0; i < list.getChildCount(); i++) {
                assertFalse(marked(root, grid, list.getChildAdapterPosition(list.getChildAt(i))));
            }
            item(root, grid, 39).performClick();
            assertTrue(marked(root, grid, 39));
            // A count of 2 shows that position 0 stayed selected while it was off screen.
            assertEquals("2", count(root));
            list.scrollToPosition(0);
            assertTrue(marked(root, grid, 0));
            Statuses.reset();
        }
    }

    @Test
    public void shareSendsEverySelectedFile() throws Exception {
        for (int[] grid : new int[][]{PICTURES, VIDEOS}) {
            View root = startWithThree(grid);
            item(root, grid, 0).performLongClick();
            // Tapping the only selected row leaves selection mode on with nothing selected, so
            // sharing must answer with no_item_selected_msg.
            item(root, grid, 0).performClick();
            root.findViewById(R.id.ivShare).performClick();
            assertEquals(main.getString(R.string.no_item_selected_msg), snackbar());

            // Selecting row 2 before row 0 checks that the shared URIs keep tap order rather than
            // position order.
            item(root, grid, 2).performClick();
            item(root, grid, 0).performClick();
            root.findViewById(R.id.ivShare).performClick();
            // The started activity is the chooser, and the send intent sits inside its
            // EXTRA_INTENT.
            Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            List<File> files = grid == PICTURES ? MainActivity.filesListForImage : MainActivity.filesListForVideo;
            assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
            assertEquals(grid == PICTURES ? "image/*" : "video/*", share.getType());
            assertEquals(Arrays.asList(Uri.fromFile(files.get(2)), Uri.fromFile(files.get(0))), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
            Statuses.reset();
        }
    }

    @Test
    public void downloadCopiesEverySelectedFileAndEndsSelection() throws Exception {
        for (int[] grid : new int[][]{PICTURES, VIDEOS}) {
            View root = startWithThree(grid);
            root.findViewById(R.id.ivDownload).performClick();
            // Nothing has been long-pressed, so nothing is selected and the download must answer
            // with no_item_selected_msg.
            assertEquals(main.getString(R.string.no_item_selected_msg), snackbar());

            File saved = new File(android.os.Environment.getExternalStorageDirectory(), Functions.SAVE_FOLDER);
            // A plain file at the save folder's path makes the save fail, and the snackbar must
            // carry that path.
            assertTrue(saved.createNewFile());
            item(root, grid, 1).performLongClick();
            root.findViewById(R.id.ivDownload).performClick();
            assertEquals(main.getString(R.string.save_failed_msg, saved.getPath()), snackbar());
            assertTrue(saved.delete());

            // Rows 1 and 2 are selected for a save that succeeds.
            item(root, grid, 1).performLongClick();
            item(root, grid, 2).performClick();
            root.findViewById(R.id.ivDownload).performClick();
            List<File> files = grid == PICTURES ? MainActivity.filesListForImage : MainActivity.filesListForVideo;
            for (int position : new int[]{1, 2}) {
                File file = files.get(position);
                assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(saved, file.getName()).toPath()));
            }
            // Row 0 was not selected, so its file must be absent from the folder. The finished
            // save also ends selection mode.
            assertFalse(new File(saved, files.get(0).getName()).exists());
            assertEquals(main.getString(R.string.saved_msg, saved.getPath()), snackbar());
            assertEquals(View.GONE, root.findViewById(grid[3]).getVisibility());
            // The save folder is emptied and removed so that the next pass and later tests start
            // without it.
            for (File file : saved.listFiles()) {
                file.delete();
            }
            saved.delete();
            Statuses.reset();
        }
    }
}
