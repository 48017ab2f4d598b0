/*
 * Hosts three tabs (images, videos, help) in a ViewPager linked both ways to a TabLayout, and
 * tints the selected tab's icon white and the others a lighter primary color. On creation it
 * passes the hidden WhatsApp statuses folder on external storage to Functions.getListFiles when
 * the static image list is still empty; ImagePagerActivity and VideoPagerActivity read those
 * static lists directly. Each return from a launched activity advances a stored counter that shows
 * an interstitial ad every third time. Back presses go first to the fragment of the current page,
 * and the activity itself only goes back when Constants.IS_BACK is set.
 */
package com.quarario.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.quarario.R;
import com.quarario.adapters.ViewPagerAdapter;
import com.quarario.fragments.HelpFragment;
import com.quarario.fragments.ImageFragment;
import com.quarario.fragments.VideoFragment;
import com.quarario.util.AdMobCommonCode;
import com.quarario.util.Constants;
import com.quarario.util.Functions;
import com.quarario.util.MySharedPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    public TabLayout tabLayout;
    private ViewPager viewPager;
    private Context mContext;
    /**
     * Static so the pager activities can index the same lists without passing them in intents; the
     * contents live as long as the process, not this activity.
     */
    public static ArrayList<File> filesListForImage = new ArrayList<>();
    public static ArrayList<File> filesListForVideo = new ArrayList<>();
    private AdView adView;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        init();
        tabCode();
    }

    private void init() {
        mContext = this;
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        adView = findViewById(R.id.adView);

        AdMobCommonCode.showBannerAds(mContext, getString(R.string.banner_ad_unit_id_one), adView);

        // Only the image list is tested, so a recreated activity that already has images skips the
        // folder scan entirely.
        if (filesListForImage != null && filesListForImage.size() < 1) {
            String path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";
            Functions.getListFiles(new File(path));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The counter defaults to 1 when nothing is stored. Traced: the first return reads 1 and
        // stores 2, the second reads 2 and stores 3, the third reads 3, shows the ad and clears
        // the key, so the next read falls back to 1 and the cycle repeats.
        int showAds = (int) MySharedPreference.getPreference(mContext, Constants.PREF_SHOW_ADS, 1);

        if (showAds == 3) {
            showInterstitialAds();
            MySharedPreference.clearPreference(mContext, Constants.PREF_SHOW_ADS);
        } else {
            MySharedPreference.setPreference(mContext, Constants.PREF_SHOW_ADS, showAds + 1);
        }
    }

    private void tabCode() {
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_image_black_24dp));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_play_circle_outline_black_24dp));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_info));

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(new ImageFragment(), "");
        viewPagerAdapter.addFragment(new VideoFragment(), "");
        viewPagerAdapter.addFragment(new HelpFragment(), "");

        viewPager.setAdapter(viewPagerAdapter);
        // With three pages, a limit of 2 keeps every fragment alive, so switching tabs does not
        // rebuild them and onBackPressed can find the image and video fragments in the fragment
        // manager.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                viewPagerAdapter.notifyDataSetChanged();
                setUpViewForTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });

        // The first tab added is selected before the listener exists, so its tint is applied here
        // by hand.
        setUpViewForTab(0);
    }

    public void setUpViewForTab(int position) {
        // The bound of 3 must match the number of tabs added in tabCode, since getTabAt is
        // dereferenced without a null check.
        for (int i = 0; i < 3; i++) {
            if (i == position) {
                setActiveTab(i);
            } else {
                setDeActiveTab(i);
            }
        }
    }

    public void setActiveTab(int position) {
        tabLayout.getTabAt(position).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }

    public void setDeActiveTab(int position) {
        tabLayout.getTabAt(position).getIcon().setColorFilter(getResources().getColor(R.color.colorPrimaryLight), PorterDuff.Mode.SRC_IN);
    }

    private void showInterstitialAds() {
        // A new interstitial is built and loaded on every call. The delayed check shows it only if
        // loading finished within 2000 ms. Otherwise this round's ad is skipped, because the
        // counter has already been cleared.
        MobileAds.initialize(mContext, getString(R.string.ad_app_id));
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        }, 2000);

    }

    @Override
    public void onBackPressed() {
        // Only the fragment for the page now shown is told about the press: ImageFragment on page
        // 0 and VideoFragment on page 1. The help page gets nothing, so there the outcome rests on
        // Constants.IS_BACK alone.
        List<Fragment> allFragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : allFragments) {
            if (viewPager.getCurrentItem() == 0) {
                if (fragment != null && fragment instanceof ImageFragment) {
                    ((ImageFragment) fragment).onBackPressed();
                }
            } else if (viewPager.getCurrentItem() == 1) {
                if (fragment != null && fragment instanceof VideoFragment) {
                    ((VideoFragment) fragment).onBackPressed();
                }
            }
        }

        if (Constants.IS_BACK) {
            super.onBackPressed();
        }
    }
}
