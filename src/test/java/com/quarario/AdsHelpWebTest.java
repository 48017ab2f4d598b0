/*
 * Robolectric tests for the ads, the help tab and the help page, each starting from a MainActivity
 * built over a status folder holding one picture. They observe the app only from outside. Ad
 * events are read through log lines under the Ads tag and the show-ads counter through
 * MySharedPreference. Started activities and toasts are read through Robolectric shadows.
 */
package com.quarario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarario.activities.ImagePagerActivity;
import com.quarario.activities.MainActivity;
import com.quarario.activities.VideoPagerActivity;
import com.quarario.activities.WebViewActivity;
import com.quarario.util.Constants;
import com.quarario.util.MySharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

// J11 to J13: the ads, the help tab and the help page.
@RunWith(RobolectricTestRunner.class)
public class AdsHelpWebTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Statuses.reset();
        // One picture gives the image grid an item at position 0 for the interstitial test to tap.
        Statuses.write("a.jpg", 100);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private long adLogs(String start) {
        // Counts the Ads log lines that begin with the given prefix, so each assertion checks how
        // many times an event was logged.
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith(start)).count();
    }

    @Test
    public void bannersLoadAndEveryThirdReturnFromAViewerShowsAnInterstitial() {
        Robolectric.buildActivity(ImagePagerActivity.class).setup();
        Robolectric.buildActivity(VideoPagerActivity.class).setup();
        // Three banners are expected: one from the main screen built in setUp and one from each
        // viewer built here, all with unit id one.
        assertEquals(3, adLogs("banner loaded: " + main.getString(R.string.banner_ad_unit_id_one)));

        RecyclerView grid = main.findViewById(R.id.rvImageList);
        for (int visit = 1; visit <= 3; visit++) {
            shadowOf(Looper.getMainLooper()).idle();
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent viewer = shadowOf(main).getNextStartedActivityForResult().intent;
            // Returning from the viewer with RESULT_CANCELED and then letting 2000 ms pass drives
            // the return path as a closed viewer would.
            shadowOf(main).receiveResult(viewer, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertEquals(visit == 3 ? 1 : 0, adLogs("interstitial shown"));
            // The stored counter steps to 2, then 3, then back to 1 on the third visit, which is
            // the only one that logs an interstitial.
            assertEquals(visit == 3 ? 1 : visit + 1, MySharedPreference.getPreference(main, Constants.PREF_SHOW_ADS, 1));
        }
    }

    @Test
    public void helpTabOpensTheHelpPage() {
        main.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        TextView more = main.findViewById(R.id.tvMoreHelp);
        assertTrue(more.isShown());
        // The how-to text is expected as the first child of the more-help entry's parent.
        assertEquals(main.getString(R.string.help_text), ((TextView) ((ViewGroup) more.getParent()).getChildAt(0)).getText().toString());
        assertEquals(main.getString(R.string.help_more), more.getText().toString());

        more.performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpPageLoadsTheShippedPageWithJavaScriptAndToastsErrors() throws Exception {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(Constants.LOAD_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Strips the asset URL prefix to open help.html from the assets, which checks that the
        // page is shipped and that its first byte is nonzero.
        assertTrue(web.getAssets().open(Constants.LOAD_URL.replace("file:///android_asset/", "")).read() > 0);

        // Calls the registered client's error callback directly. The page is expected to toast the
        // error's description.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", Constants.LOAD_URL);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }
}
