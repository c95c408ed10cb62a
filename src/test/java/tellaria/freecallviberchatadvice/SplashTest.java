/*
 * Checks the splash screen's hand-off to the tag list. The tests cover the rows and covers it
 * passes on, how a failed start offers a retry, when an interstitial is asked for, and how rows
 * fare when a tag has one post or the raw names are missing. Each test sets the data before
 * starting the splash and uses AppStart.follow to reach the next screen.
 */
package tellaria.freecallviberchatadvice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velmeria.model.PostMix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void opensTheTagListWithTheAppTitleThenTheRawTagNames() throws Exception {
        TestApp.useData(TestApp.SAMPLE);
        // The splash is kept so that its state can be checked after it hands over.
        FreecallviberchatadviceSplashActivity splash = Robolectric.setupActivity(FreecallviberchatadviceSplashActivity.class);
        Activity tagList = AppStart.follow();

        assertTrue(tagList instanceof FreecallviberchatadviceTagListActivity);
        RecyclerView rows = tagList.findViewById(R.id.rvList);
        // The first row is the app's title; the next rows are the tags' raw names.
        assertEquals(Arrays.asList("Free Call Chat Advice", "Free Calls", "Chat Tips"), TestApp.rowTexts(rows));
        // Covers from the two newest posts of each tag: the first tag keeps the newer one, the
        // others the older one.
        ArrayList<PostMix> tags = tagList.getIntent().getParcelableArrayListExtra("postMixList");
        // The all tag keeps p27's cover, while the second tag takes p13's.
        assertEquals("https://example.com/covers/p27.jpg", tags.get(0).getImageCover());
        assertEquals("https://example.com/covers/p13.jpg", tags.get(1).getImageCover());
        // The parcelled tag keeps its id, chat-tips, while its row shows the raw name.
        assertEquals("chat-tips", tags.get(2).getTagName());
        // The splash finishes once it has opened the tag list.
        assertTrue(splash.isFinishing());
        // ads_gg_inter is off in the sample data: no interstitial is asked for.
        assertNull(splash.mInterstitialAd);
    }

    @Test
    public void failedSignInShowsRetryAndATapSignsInAgainAndGoesOn() throws Exception {
        // The test expects a data file that does not exist to make sign-in fail and show the retry
        // button.
        TestApp.useData("stubs/no-such-file.json");
        FreecallviberchatadviceSplashActivity splash = Robolectric.setupActivity(FreecallviberchatadviceSplashActivity.class);
        // Settling without follow, since no next screen is expected.
        AppStart.settle();
        View retry = splash.findViewById(R.id.wrpBtnTry);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The data is switched before the tap, so the new sign-in reads the sample.
        TestApp.useData(TestApp.SAMPLE);
        retry.performClick();
        assertTrue(AppStart.follow() instanceof FreecallviberchatadviceTagListActivity);
        // After a successful retry, the retry button is hidden again.
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void interstitialIsAskedForWithTheRecordsIdAndTheAppGoesOnWhenItFailsToLoad() throws Exception {
        // Only the interstitial switch is turned on.
        TestApp.useSampleWith("apps_all/app1/ads_gg_inter/status", true);
        FreecallviberchatadviceSplashActivity splash = Robolectric.setupActivity(FreecallviberchatadviceSplashActivity.class);

        // Per the test's name, the interstitial fails to load, and the app must still reach the
        // tag list.
        assertTrue(AppStart.follow() instanceof FreecallviberchatadviceTagListActivity);
        // The interstitial was asked for with the sample-inter unit id.
        assertEquals("sample-inter", splash.mInterstitialAd.getAdUnitId());
    }

    @Test
    public void eachTagKeepsItsRowAndCoverWhenTheFirstTagHasOnePostOrRawNamesAreMissing() throws Exception {
        // The all tag is left with the single post p27, holding only a cover image.
        TestApp.useSampleWith("contents_tag/all", Collections.singletonMap("p27",
                Collections.singletonMap("cover_image", "https://example.com/covers/p27.jpg")));
        Activity tagList = TestApp.startApp();
        assertEquals(Arrays.asList("Free Call Chat Advice", "Free Calls", "Chat Tips"), TestApp.rowTexts((RecyclerView) tagList.findViewById(R.id.rvList)));
        ArrayList<PostMix> tags = tagList.getIntent().getParcelableArrayListExtra("postMixList");
        assertEquals("https://example.com/covers/p27.jpg", tags.get(0).getImageCover());
        // The third tag still gets p26's cover, so one post in the first tag does not shift the
        // others.
        assertEquals("https://example.com/covers/p26.jpg", tags.get(2).getImageCover());

        // With rawtags removed, the tag rows stay but show empty names after the title.
        TestApp.useSampleWith("apps_all/app1/rawtags", null);
        tagList = TestApp.startApp();
        assertEquals(Arrays.asList("Free Call Chat Advice", "", ""), TestApp.rowTexts((RecyclerView) tagList.findViewById(R.id.rvList)));
    }
}
