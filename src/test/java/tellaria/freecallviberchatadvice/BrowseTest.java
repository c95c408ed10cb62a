/*
 * Walks the sample data as a user would. It goes from the tag list into the post list at a tapped
 * tag, through paging of a tag's posts, and into a post's rendered page. Each test starts the app
 * afresh through TestApp and checks intents, views and the WebView's last loaded HTML. The paging
 * test also records adapter events to check the order in which the progress row and new posts come
 * and go.
 */
package tellaria.freecallviberchatadvice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.velmeria.adapter.PostItemAdapter;
import com.velmeria.model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void tagListShowsTheBannerAndAppNameAndATapOpensThePostListAtThatTag() throws Exception {
        TestApp.useData(TestApp.SAMPLE);
        Activity tagList = TestApp.startApp();
        // The collapsing toolbar shows the app's title, and the parallax image has a drawable
        // loaded.
        assertEquals("Call Chat Advice", ((CollapsingToolbarLayout) tagList.findViewById(R.id.collapsingToolbarLayout)).getTitle());
        assertNotNull(((ImageView) tagList.findViewById(R.id.parallaxImage)).getDrawable());
        // Back finishes the tag list. The test still taps the same list below, whose views remain,
        // because nothing drives the activity past finishing.
        tagList.onBackPressed();
        assertTrue(tagList.isFinishing());

        Activity postList = TestApp.tap((RecyclerView) tagList.findViewById(R.id.rvList), 2);
        Intent intent = postList.getIntent();
        // The extras carry the tapped index, the banner URL, the app key and all three tags, so
        // the post list can build every page.
        assertEquals(2, intent.getIntExtra("tagid_position", -1));
        assertEquals("https://example.com/banner.jpg", intent.getStringExtra("Banner"));
        assertEquals("app1", intent.getStringExtra("keyApp"));
        assertEquals(3, intent.getParcelableArrayListExtra("postMixList").size());
        // The pager opens at the tapped tag's page rather than page 0.
        assertEquals(2, TestApp.pager(postList).getCurrentItem());
    }

    @Test
    public void postListPagesShow25PostsLoadTheRestOnScrollAndReloadOnRefresh() throws Exception {
        TestApp.useData(TestApp.SAMPLE);
        Activity tagList = TestApp.startApp();
        FreecallviberchatadvicePostListActivity postList = (FreecallviberchatadvicePostListActivity)
                TestApp.tap((RecyclerView) tagList.findViewById(R.id.rvList), 0);
        // Once loading is done, the spinner is hidden and the pager shown; with the unmodified
        // sample, the banner container stays gone.
        assertEquals(View.INVISIBLE, postList.findViewById(R.id.pgBarSplash).getVisibility());
        assertEquals(View.VISIBLE, postList.findViewById(R.id.materialViewPager).getVisibility());
        assertEquals(View.GONE, postList.findViewById(R.id.bannerContainer).getVisibility());
        PagerAdapter pages = TestApp.pager(postList).getAdapter();
        // Page 0 is the all page named after the app; later pages use the tags' raw names.
        assertEquals("Call Chat Advice All", pages.getPageTitle(0));
        assertEquals("Chat Tips", pages.getPageTitle(2));
        // Page 0's header uses the banner, and page 2's header uses the cover of post p26.
        assertEquals("https://example.com/banner.jpg", postList.materialViewPagerListener.getHeaderDesign(0).getImageUrl());
        assertEquals("https://example.com/covers/p26.jpg", postList.materialViewPagerListener.getHeaderDesign(2).getImageUrl());

        RecyclerView rows = TestApp.postRows(postList, 0);
        final List<Post> posts = ((PostItemAdapter) rows.getAdapter()).getItemList();
        // The first load stops at 25 posts. Page 0 mixes posts of all tags, ending at Chat tip 11.
        assertEquals(25, posts.size());
        assertEquals("Free calls tip 1", posts.get(0).getTitle());
        assertEquals("Chat tip 11", posts.get(24).getTitle());

        final List<String> progress = new ArrayList<>();
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // The label is read from posts as each event arrives, so a null at positionStart
                // marks the progress row being inserted.
                progress.add((posts.get(positionStart) == null ? "progress row at " : "post at ") + positionStart);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                progress.add("removed at " + positionStart);
            }
        });
        // Scrolling far past the end reaches the last row, which starts loading the next posts.
        rows.scrollBy(0, 100000);
        AppStart.settle();
        // The progress row follows the posts while the next ones load, then goes, and the next
        // posts are inserted in its place.
        assertEquals("progress row at 25", progress.get(0));
        // The last two events must be the progress row's removal followed by the insertion of
        // posts at the same index.
        assertEquals("removed at 25", progress.get(progress.size() - 2));
        assertEquals("post at 25", progress.get(progress.size() - 1));
        // Two more posts arrive, for 27 in all, and no null progress row is left behind.
        assertEquals(27, posts.size());
        assertFalse(posts.contains(null));
        assertEquals("Chat tip 13", posts.get(26).getTitle());

        rows.scrollBy(0, 100000);
        AppStart.settle();
        // A second scroll to the end adds nothing: the count stays at 27.
        assertEquals(27, posts.size());

        // A pull starts at the top of the list.
        rows.scrollToPosition(0);
        AppStart.settle();
        ((SwipeRefreshLayout.OnRefreshListener) TestApp.page(postList, 0)).onRefresh();
        AppStart.settle();
        // The refresh reloads only the first 25 posts and drops the two loaded on scroll.
        assertEquals(25, posts.size());
    }

    @Test
    public void aTappedPostOpensWithItsTitleAndContentAndUpClosesIt() throws Exception {
        TestApp.useData(TestApp.SAMPLE);
        Activity postList = TestApp.tap((RecyclerView) TestApp.startApp().findViewById(R.id.rvList), 2);
        // Tag row 2 opens page 2, and its second row is post p16.
        AppCompatActivity post = (AppCompatActivity) TestApp.tap(TestApp.postRows(postList, 2), 1);
        assertEquals("p16", post.getIntent().getStringExtra("keyContent"));
        assertEquals("app1", post.getIntent().getStringExtra("keyApp"));
        // The action bar shows the post's title.
        assertEquals("Chat tip 2", post.getSupportActionBar().getTitle());
        assertEquals(View.GONE, post.findViewById(R.id.bannerContainer).getVisibility());
        assertEquals(0, ((ViewGroup) post.findViewById(R.id.adsContainer)).getChildCount());

        WebView web = post.findViewById(R.id.txtContent);
        // Robolectric records the last loadDataWithBaseURL call, which holds the HTML built for
        // the post.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // With the assets folder as base URL, the relative style.css link resolves to an asset
        // file.
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("href=\"style.css\""));
        // The HTML holds the title heading, the intro paragraph, the cover image and then the
        // content inside its div.
        assertTrue(page.data.contains(">Chat tip 2</h1>"));
        assertTrue(page.data.contains("<p class=\"introP\">Keep your chats tidy, step 2.</p>"));
        assertTrue(page.data.contains("<img src=\"https://example.com/covers/p16.jpg\""));
        assertTrue(page.data.contains("<p>Read the steps in order and try each one.</p></div>"));
        // The content stays invisible until the page reports it has loaded.
        assertEquals(View.INVISIBLE, post.findViewById(R.id.contentContainer).getVisibility());
        // Reporting progress 100 through the chrome client hides the spinner and shows the
        // content.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, post.findViewById(R.id.pgBar).getVisibility());
        assertEquals(View.VISIBLE, post.findViewById(R.id.contentContainer).getVisibility());

        // The home (up) item finishes the post screen.
        post.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(post.isFinishing());
    }

    @Test
    public void aPostWithoutContentRendersNothingAndKeepsTheSpinner() throws Exception {
        // Removing p16's content node leaves that post without text to render.
        TestApp.useSampleWith("contents_all/p16/content", null);
        Activity postList = TestApp.tap((RecyclerView) TestApp.startApp().findViewById(R.id.rvList), 2);
        Activity post = TestApp.tap(TestApp.postRows(postList, 2), 1);

        // No HTML is loaded at all, and the spinner stays visible.
        assertNull(shadowOf((WebView) post.findViewById(R.id.txtContent)).getLastLoadDataWithBaseURL());
        assertEquals(View.VISIBLE, post.findViewById(R.id.pgBar).getVisibility());
    }
}
