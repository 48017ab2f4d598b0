/*
 * Robolectric tests of the picture viewer and the video player that open from MainActivity's
 * grids. Each test resets the shared static file lists and writes twelve statuses with falling
 * modification times. It then starts MainActivity and selects a tab. open taps a grid item, takes
 * the intent MainActivity started for a result, and builds the viewer from it by hand. Inside the
 * viewer the tests page or swipe, download, share and mute. returnTo hands the captured intent
 * back and checks that the grid shows the last item viewed. main, grid and viewerIntent carry
 * state from startGrid through open to returnTo, so the three must run in that order.
 */
package com.quarario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quarario.activities.ImagePagerActivity;
import com.quarario.activities.MainActivity;
import com.quarario.activities.VideoPagerActivity;
import com.quarario.util.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

// J9 and J10: the picture viewer and the video player, opened from the grids.
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private MainActivity main;
    private RecyclerView grid;
    private Intent viewerIntent;

    @Before
    public void setUp() {
        // MainActivity's file lists are static and outlive a test, so they are emptied and the
        // folder recreated before any status is written.
        Statuses.reset();
    }

    // Twelve statuses of the given type, newest first as s0 to s11, and its grid shown.
    private void startGrid(String suffix, int tab, int gridId) throws Exception {
        for (int i = 0; i < 12; i++) {
            // The seconds run from 100 down to 89, so s0 is the newest; the assertions index the
            // static lists by position and expect newest first.
            Statuses.write("s" + i + suffix, 100 - i);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabLayout.getTabAt(tab).select();
        // Runs whatever the tab selection posted, so the grid is laid out before items are looked
        // up by position.
        idle();
        grid = main.findViewById(gridId);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Taps a grid item and starts the viewer that it asks for.
    private <T extends Activity> T open(Class<T> viewer, int position) {
        // findViewHolderForAdapterPosition returns null for items not laid out; positions 0 and 1
        // are on the first screen.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // It must be started for a result, since returnTo answers this exact intent through
        // receiveResult.
        viewerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(viewer.getName(), viewerIntent.getComponent().getClassName());
        return Robolectric.buildActivity(viewer, viewerIntent).setup().get();
    }

    // Hands the viewer's result back as the system does and checks that the grid scrolled to the item.
    private void returnTo(int position) {
        // The result carries no data, so the scroll the test expects cannot come from the viewer's
        // answer.
        shadowOf(main).receiveResult(viewerIntent, Activity.RESULT_CANCELED, null);
        idle();
        // findViewByPosition returns null for off-screen items, so a view means the grid scrolled
        // far enough to show the item.
        assertNotNull(grid.getLayoutManager().findViewByPosition(position));
    }

    private void shared(File file, String type) {
        // The started intent is a chooser; the ACTION_SEND intent it wraps sits in EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(type, share.getType());
        // The shared stream is the status file itself, not the downloaded copy.
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private File saved(File file) {
        return new File(new File(android.os.Environment.getExternalStorageDirectory(), Functions.SAVE_FOLDER), file.getName());
    }

    @Test
    public void pictureViewerPagesDownloadsSharesAndReturnsToThePage() throws Exception {
        startGrid(".jpg", 0, R.id.rvImageList);
        ImagePagerActivity viewer = open(ImagePagerActivity.class, 1);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(10, false);
        idle();
        View page = null;
        // ViewPager keeps neighbouring pages as children in no fixed order; the shown page is the
        // one whose left edge equals the scroll offset, for example 10 widths for page 10.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        assertNotNull(((ImageView) page.findViewById(R.id.ivImage)).getDrawable());
        // Position 10 is s10, the file on the page now shown.
        File file = MainActivity.filesListForImage.get(10);
        page.findViewById(R.id.ivDownload).performClick();
        assertTrue(saved(file).isFile());
        page.findViewById(R.id.ivShare).performClick();
        shared(file, "image/*");

        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        returnTo(10);
    }

    private void swipe(View card, int y, int fromX, int toX) {
        long time = SystemClock.uptimeMillis();
        // Down, a move at the midpoint, then up, spread over 20 ms; from 250 to 50 the move lands
        // at 150, a leftward drag of 200 px.
        card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private void assertPlaying(VideoView video, int position) {
        // The expected string is the file path parsed as a URI, the form the player hands to
        // VideoView.
        assertEquals(Uri.parse(MainActivity.filesListForVideo.get(position).getAbsolutePath()).toString(), shadowOf(video).getVideoURIString());
    }

    private void assertMuted(VideoPagerActivity player, MediaPlayer mediaPlayer, boolean muted) {
        ImageView volume = player.findViewById(R.id.ivVolume);
        // Left volume only: 0 when muted, 1 when not.
        assertEquals(muted ? 0f : 1f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
        assertEquals(muted ? R.drawable.ic_volume_off : R.drawable.ic_volume_on, shadowOf(volume.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void videoPlayerLoopsSwipesWithWrapMutesAndReturnsToTheVideo() throws Exception {
        startGrid(".mp4", 1, R.id.rvVideoList);
        VideoPagerActivity player = open(VideoPagerActivity.class, 0);
        View card = player.findViewById(R.id.cardView);
        VideoView video = player.findViewById(R.id.videoView);
        assertPlaying(video, 0);
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Robolectric does not prepare media, so the test calls the player's prepared listener
        // with its own MediaPlayer and reads looping and volume from it.
        shadowOf(video).getOnPreparedListener().onPrepared(mediaPlayer);
        assertTrue(mediaPlayer.isLooping());

        // y 10 is near the card's top and y 200 is over the video; swipes at both heights should
        // change videos the same way.
        int onCard = 10, onVideo = 200;
        // A leftward swipe goes to the next video, 0 to 1; two rightward swipes then go 1 to 0 and
        // wrap from 0 to 11.
        swipe(card, onVideo, 250, 50);
        assertPlaying(video, 1);
        swipe(card, onVideo, 50, 250);
        swipe(card, onVideo, 50, 250);
        assertPlaying(video, 11);
        // From 11, a leftward swipe wraps forward to 0.
        swipe(card, onCard, 250, 50);
        assertPlaying(video, 0);
        swipe(card, onCard, 50, 250);
        assertPlaying(video, 11);

        File file = MainActivity.filesListForVideo.get(11);
        player.findViewById(R.id.ivDownload).performClick();
        assertTrue(saved(file).isFile());
        player.findViewById(R.id.ivShare).performClick();
        shared(file, "video/*");

        player.findViewById(R.id.ivVolume).performClick();
        assertMuted(player, mediaPlayer, true);
        player.findViewById(R.id.ivVolume).performClick();
        assertMuted(player, mediaPlayer, false);
        ((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertMuted(player, mediaPlayer, true);
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertMuted(player, mediaPlayer, false);

        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        // The grid should return to video 11, the last one shown, not video 0, which was opened.
        returnTo(11);
    }
}
