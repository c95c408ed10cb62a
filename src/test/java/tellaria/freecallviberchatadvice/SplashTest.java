package tellaria.freecallviberchatadvice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void opensTheTagListWithTheAppTitleThenTheRawTagNames() throws Exception {
        TestApp.useSampleWith();
        FreecallviberchatadviceSplashActivity splash = Robolectric.setupActivity(FreecallviberchatadviceSplashActivity.class);
        Activity tagList = AppStart.follow();

        assertTrue(tagList instanceof FreecallviberchatadviceTagListActivity);
        RecyclerView rows = tagList.findViewById(R.id.rvList);
        assertEquals(Arrays.asList("Free Call Chat Advice", "Free Calls", "Chat Tips"), TestApp.rowTexts(rows));
        assertTrue(splash.isFinishing());
        // ads_gg_inter is off in the sample data: no interstitial is asked for.
        assertNull(splash.mInterstitialAd);
    }
}
