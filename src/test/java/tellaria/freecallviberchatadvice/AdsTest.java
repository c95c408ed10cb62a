/*
 * Turns on or removes ad switches in a copy of the sample data, then walks the app and asserts on
 * the ad views it finds. The data must be changed before startApp, because it only sets the file
 * that later starts read.
 */
package tellaria.freecallviberchatadvice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerShowsOnThePostListAndPostScreensWithTheRecordsId() throws Exception {
        // Only the banner switch changes. Tag row 0 opens the post list, and row 0 of its first
        // page opens a post; both screens must show the banner.
        TestApp.useSampleWith("apps_all/app1/ads_gg_banner/status", true);
        Activity postList = TestApp.tap((RecyclerView) TestApp.startApp().findViewById(R.id.rvList), 0);
        assertBanner(postList);
        assertBanner(TestApp.tap(TestApp.postRows(postList, 0), 0));
    }

    private static void assertBanner(Activity screen) {
        ViewGroup banner = screen.findViewById(R.id.bannerContainer);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Exactly one child means one AdView was added to the container, not one per load.
        assertEquals(1, banner.getChildCount());
        assertEquals("sample-banner", ((AdView) banner.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void nativeAdRowSitsAtIndexTwoOfTheTagListAndTheRowsAfterItOpenTheirOwnTag() throws Exception {
        TestApp.useSampleWith("apps_all/app1/ads_gg_native/status", true);
        Activity tagList = TestApp.startApp();
        RecyclerView rows = tagList.findViewById(R.id.rvList);
        // The native row has no tvItem text, so rowTexts reports it as <ad>. With three tag rows
        // it sits between the second and third.
        assertEquals(Arrays.asList("Free Call Chat Advice", "Free Calls", "<ad>", "Chat Tips"), TestApp.rowTexts(rows));
        ViewGroup adRow = (ViewGroup) rows.getChildAt(2);
        assertEquals(R.id.ads_card_view, adRow.getId());
        assertEquals("sample-native", ((NativeExpressAdView) adRow.getChildAt(0)).getAdUnitId());
        // The row is bound again when it comes back into view: it keeps its one ad view.
        rows.getAdapter().notifyItemChanged(2, "rebind");
        // Runs the rebind that the change notice posts to the main looper before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) rows.findViewHolderForAdapterPosition(2).itemView).getChildCount());

        Activity postList = TestApp.tap(rows, 3);
        // Row 3 is the third tag because the ad row comes before it. The post list gets index 2,
        // the tag's place without the ad row.
        assertEquals(2, postList.getIntent().getIntExtra("tagid_position", -1));
        // Page 2's first post opens, and the native ad fills that post's adsContainer.
        ViewGroup ads = TestApp.tap(TestApp.postRows(postList, 2), 0).findViewById(R.id.adsContainer);
        assertEquals("sample-native", ((NativeExpressAdView) ads.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void withFewerTagsThanTheAdIndexTheAdRowFollowsTheLastTag() throws Exception {
        // Setting the tags node to the single value all leaves one tag row. The ad, meant for
        // index two, then follows it at index one.
        TestApp.useSampleWith("apps_all/app1/ads_gg_native/status", true, "apps_all/app1/tags", "all");
        RecyclerView rows = TestApp.startApp().findViewById(R.id.rvList);
        assertEquals(Arrays.asList("Free Call Chat Advice", "<ad>"), TestApp.rowTexts(rows));
    }

    @Test
    public void aRecordWithoutAdNodesOpensEveryScreenWithNoAds() throws Exception {
        // Null values remove the whole ad nodes, not just their status, so each screen must cope
        // with absent ad records.
        TestApp.useSampleWith("apps_all/app1/ads_gg_inter", null, "apps_all/app1/ads_gg_banner", null, "apps_all/app1/ads_gg_native", null);
        Activity postList = TestApp.tap((RecyclerView) TestApp.startApp().findViewById(R.id.rvList), 0);
        assertEquals(View.GONE, postList.findViewById(R.id.bannerContainer).getVisibility());
        Activity post = TestApp.tap(TestApp.postRows(postList, 0), 0);
        assertEquals(View.GONE, post.findViewById(R.id.bannerContainer).getVisibility());
        // Without ad records, the post's ad container gets no children at all.
        assertEquals(0, ((ViewGroup) post.findViewById(R.id.adsContainer)).getChildCount());
    }
}
