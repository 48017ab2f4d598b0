/*
 * Plays one video at a time from MainActivity's static video list, opening at the intent's
 * position. Each video loops, and swiping right or left over the card or the video steps to the
 * previous or next one, wrapping at either end. The download and share buttons pass the current
 * file to Functions. Mute is a static flag that is applied each time a video finishes preparing
 * and is flipped by the volume button and the hardware volume keys. Pressing the back key records
 * the current index in a static field.
 */
package com.quarario.activities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdView;
import com.quarario.R;
import com.quarario.fragments.VideoFragment;
import com.quarario.util.AdMobCommonCode;
import com.quarario.util.Functions;
import com.quarario.util.OnSwipeTouchListener;

public class VideoPagerActivity extends AppCompatActivity {

    private VideoView videoView;
    private Context mContext;
    private CardView cardView;
    private ImageView ivDownload;
    private ImageView ivShare;
    private ImageView ivVolume;
    private int itemPosition = 0;
    /**
     * Static, so mute state survives across instances until a back press resets it to false.
     */
    private static boolean isMute = false;
    private MediaPlayer mediaPlayer;
    private AdView mAdView;
    public static int lastSelectedVideoPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_pager);

        initControls();
        init();
        initClickEvent();
    }

    private void initControls() {
        videoView = findViewById(R.id.videoView);
        cardView = findViewById(R.id.cardView);
        ivDownload = findViewById(R.id.ivDownload);
        ivShare = findViewById(R.id.ivShare);
        ivVolume = findViewById(R.id.ivVolume);
        mAdView = findViewById(R.id.adView);
    }

    private void initClickEvent() {
        // Each listener reads itemPosition when clicked, so it acts on whichever video the swipes
        // have reached.
        ivDownload.setOnClickListener(view -> Functions.downloadStatus(mContext, view, MainActivity.filesListForVideo.get(itemPosition), "video"));
        ivShare.setOnClickListener(view -> Functions.shareFile(mContext, MainActivity.filesListForVideo.get(itemPosition).getAbsolutePath(), "video"));
        ivVolume.setOnClickListener(view -> volumeOnOff());
    }

    private void init() {
        mContext = this;
        AdMobCommonCode.showBannerAds(this, getString(R.string.banner_ad_unit_id_one), mAdView);


        try {
            if (getIntent().getSerializableExtra(VideoFragment.intentPosition) != null) {
                itemPosition = getIntent().getIntExtra(VideoFragment.intentPosition, 0);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        startVideoStatus(itemPosition);

        cardView.setOnTouchListener(new OnSwipeTouchListener(VideoPagerActivity.this) {
            public void onSwipeRight() {
                try {
                    YoYo.with(Techniques.Pulse).duration(600).repeat(0).playOn(cardView);

                    // Wrap-around example with 5 videos: a right swipe at 0 moves to 4, and a left
                    // swipe at 4 moves back to 0. With an empty list the index becomes -1 and the
                    // lookup inside startVideoStatus throws into its own catch.
                    if (itemPosition == 0) {
                        itemPosition = MainActivity.filesListForVideo.size() - 1;
                    } else {
                        itemPosition = itemPosition - 1;
                    }

                    startVideoStatus(itemPosition);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }

            public void onSwipeLeft() {
                try {
                    YoYo.with(Techniques.Pulse).duration(600).repeat(0).playOn(cardView);

                    if (itemPosition == MainActivity.filesListForVideo.size() - 1) {
                        itemPosition = 0;
                    } else {
                        itemPosition = itemPosition + 1;
                    }

                    startVideoStatus(itemPosition);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });

        videoView.setOnTouchListener(new OnSwipeTouchListener(VideoPagerActivity.this) {

            public void onSwipeRight() {
                try {
                    // Swipes on the video run the same stepping as those on the card, with an 800
                    // ms pulse instead of 600, and still animate the card.
                    YoYo.with(Techniques.Pulse).duration(800).repeat(0).playOn(cardView);

                    if (itemPosition == 0) {
                        itemPosition = MainActivity.filesListForVideo.size() - 1;
                    } else {
                        itemPosition = itemPosition - 1;
                    }

                    startVideoStatus(itemPosition);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }

            }

            public void onSwipeLeft() {
                try {
                    YoYo.with(Techniques.Pulse).duration(800).repeat(0).playOn(cardView);

                    if (itemPosition == MainActivity.filesListForVideo.size() - 1) {
                        itemPosition = 0;
                    } else {
                        itemPosition = itemPosition + 1;
                    }

                    startVideoStatus(itemPosition);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
    }

    private void startVideoStatus(int position) {
        try {
            Uri uri = Uri.parse(MainActivity.filesListForVideo.get(position).getAbsolutePath());
            videoView.setVideoURI(uri);

            // The prepared callback keeps the player so volumeOnOff can reach it, and reapplies
            // the current mute flag, so muting carries over from one video to the next.
            videoView.setOnPreparedListener(mediaPlayer -> {
                VideoPagerActivity.this.mediaPlayer = mediaPlayer;
                mediaPlayer.setLooping(true);

                videoView.start();

                if (isMute) {
                    VideoPagerActivity.this.mediaPlayer.setVolume(0, 0);
                } else {
                    VideoPagerActivity.this.mediaPlayer.setVolume(1, 1);
                }
            });

        }catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void volumeOnOff() {
        try {
            // Until the first video has prepared there is no player, and taps on the volume button
            // do nothing.
            if (mediaPlayer != null) {
                if (isMute) {
                    isMute = false;
                    mediaPlayer.setVolume(1, 1);
                    ivVolume.setImageDrawable(getDrawable(R.drawable.ic_volume_on));
                } else {
                    isMute = true;
                    mediaPlayer.setVolume(0, 0);
                    ivVolume.setImageDrawable(getDrawable(R.drawable.ic_volume_off));
                }
            }
        }catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    // Check volume up and down click
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // volumeOnOff flips isMute, so the value set here decides the result. Volume down at level
        // 0 or 1 sets false and the flip mutes; above 1 it sets true and the flip unmutes. Volume
        // up always sets true, so it always unmutes.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (deviceVolume() <= 1) {
                isMute = false;
            } else {
                isMute = true;
            }

            volumeOnOff();

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            isMute = true;
            volumeOnOff();
        } else if(keyCode == KeyEvent.KEYCODE_BACK) {
            // lastSelectedVideoPosition is only set on this key path; a back press that reaches
            // onBackPressed any other way records nothing.
            onBackPressed();
            isMute = false;
            lastSelectedVideoPosition = itemPosition;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isMute = false;
    }

    private int deviceVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Reads the music stream level that the volume-down threshold of 1 is judged against.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

}
