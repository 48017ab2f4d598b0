/*
 * Shows a swipeable full-screen pager over the image list that MainActivity holds statically,
 * opening at the position passed in the launching intent, with a banner ad below. When the user
 * backs out, the page then on screen is stored in the static lastSelectedImagePosition so other
 * code can read where browsing stopped.
 */
package com.quarario.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.quarario.R;
import com.quarario.fragments.ImageFragment;
import com.quarario.util.AdMobCommonCode;
import com.quarario.util.ImagePagerAdapter;

public class ImagePagerActivity extends AppCompatActivity {

    private Context mContext;
    private int itemPosition = 0;
    private ViewPager pager;
    private ImagePagerAdapter imagePagerAdapter;
    public static int lastSelectedImagePosition;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        init();
    }

    private void init() {
        try {
            mContext = this;

            pager = findViewById(R.id.pager);
            mAdView = findViewById(R.id.adView);

            AdMobCommonCode.showBannerAds(mContext, getString(R.string.banner_ad_unit_id_one), mAdView);

            // An int extra is stored boxed, so probing it with getSerializableExtra tells whether
            // it was sent at all; when absent, itemPosition keeps its default and the pager opens
            // on page 0.
            if (getIntent().getSerializableExtra(ImageFragment.intentPosition) != null) {
                itemPosition = getIntent().getIntExtra(ImageFragment.intentPosition, 0);
            }

            imagePagerAdapter = new ImagePagerAdapter(mContext, MainActivity.filesListForImage);
            pager.setAdapter(imagePagerAdapter);
            pager.setCurrentItem(itemPosition);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is only recorded on this back path; it is read from the pager after super has begun
        // finishing the activity.
        lastSelectedImagePosition = pager.getCurrentItem();
    }

}
