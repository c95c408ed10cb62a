/*
 * Shows a swipeable MaterialViewPager with one PostListFragment page for each PostMix in the
 * postMixList extra. It opens on the tagid_position page, gives each page a header image, and
 * shows a progress bar until the first list has loaded. As on the content landing screen, a
 * Firebase listener on apps_all/<keyApp>/ads_gg_banner adds, replaces or removes an AdMob view,
 * and onDestroy detaches it. Tapping a post starts FreecallviberchatadviceContentLandingActivity
 * with the post key, its title and the same keyApp. The intent extras must be read before the
 * adapter is attached, because the adapter and the header listener both index into postMixList.
 */
package tellaria.freecallviberchatadvice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velmeria.fragment.PostListFragment;
import com.velmeria.model.PostMix;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.header.HeaderDesign;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class FreecallviberchatadvicePostListActivity extends AppCompatActivity implements PostListFragment
    .OnFragmentInteractionListener, PostListFragment.OnClickChildItemListener, PostListFragment.OnFirstLoadDoneListener {
  AdView adView;
  private static final String TAG = "BlogDroid";
  FrameLayout bannerContainer;
  DatabaseReference appRef;
  Query bannerAdsQuery;
  ValueEventListener bannerAdsListener;
  FirebaseDatabase database;
  String keyApp;
  MaterialViewPager mViewPager;
  ArrayList<PostMix> postMixList;
  /**
   * Header image URL for the first page; the other pages use their own tag's cover.
   */
  String Banner;
  int tagPosition;
  ProgressBar mProgressbar;
  /**
   * Starts true, but the first snapshot overwrites it, as does each later one.
   */
  private boolean isShowBanner = true;
      /**
       * Each page index maps to the same index in postMixList, so the list order is the tab order.
       */
      FragmentStatePagerAdapter fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
    @Override
    public Fragment getItem(int position) {
      return PostListFragment.newInstance(postMixList.get(position).getTagName());
    }

    @Override
    public int getCount() {
      return postMixList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      String pageTitle;
      // Position 0 is titled with the app name plus " All" instead of that entry's raw tag name;
      // its fragment still loads entry 0's tag.
      if (position == 0) {
        String appName = getResources().getString(R.string.app_name);
        pageTitle = appName + " All";
      } else {
        pageTitle = postMixList.get(position).getRawTagName();
      }
      return pageTitle;
    }
  };
  MaterialViewPager.Listener materialViewPagerListener =
      new MaterialViewPager.Listener() {
        @Override
        public HeaderDesign getHeaderDesign(int page) {

          // Page 0 takes the Banner extra as its header URL, and pages 1 and up take the image
          // cover at the same index in postMixList.
          if (page == 0) {
            return HeaderDesign.fromColorAndUrl(
                ContextCompat.getColor(getBaseContext(), R.color.theme_primary_light),
                Banner
            );
          } else if (page > 0) {
            return HeaderDesign.fromColorAndUrl(
                ContextCompat.getColor(getBaseContext(), R.color.theme_primary_light),
                postMixList.get(page).getImageCover());
          }
          return null;
        }

      };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_post_list);
    mViewPager = findViewById(R.id.materialViewPager);
    mProgressbar = findViewById(R.id.pgBarSplash);
    bannerContainer = findViewById(R.id.bannerContainer);
    // The pager stays hidden behind the progress bar until a fragment reports its first load in
    // onFirstLoadCompleted.
    mProgressbar.setVisibility(View.VISIBLE);
    mViewPager.setVisibility(View.INVISIBLE);
    // Get intent data
    Intent intent = getIntent();
    Banner = intent.getStringExtra("Banner");
    keyApp = getIntent().getStringExtra("keyApp");
    // The list arrives as Parcelables through the intent; getCount needs it to be non-null once
    // the adapter is set below.
    postMixList = intent.getParcelableArrayListExtra("postMixList");
    tagPosition = intent.getIntExtra("tagid_position", 0);
    database = FirebaseDatabase.getInstance();
    appRef = database.getReference("apps_all");
    manageBanner();
    Toolbar toolbar = mViewPager.getToolbar();

    // The toolbar is installed as the action bar but is hidden whenever the support action bar
    // exists.
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      if (getSupportActionBar() != null) {
        toolbar.setVisibility(View.GONE);
      }
    }

    mViewPager.getViewPager().setAdapter(fragmentStatePagerAdapter);
    mViewPager.setMaterialViewPagerListener(materialViewPagerListener);
    // Keeps every page alive off screen: with 5 tags the limit is 5, so all 5 fragments are
    // created and none is destroyed when swiping.
    mViewPager.getViewPager().setOffscreenPageLimit(mViewPager.getViewPager().getAdapter().getCount());
    // Binds the title strip so it reads getPageTitle from the same pager.
    mViewPager.getPagerTitleStrip().setViewPager(mViewPager.getViewPager());
    // Set after the adapter so the index is valid; a missing extra opens page 0.
    mViewPager.getViewPager().setCurrentItem(tagPosition);
  }


  private void manageBanner() {
    bannerAdsQuery = appRef.child(keyApp).child("ads_gg_banner");

    bannerAdsListener = bannerAdsQuery.addValueEventListener(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        // A status that is missing or not boolean true counts as banner off.
        isShowBanner = Boolean.TRUE.equals(dataSnapshot.child("status").getValue());

        if (isShowBanner) {
          bannerContainer.setVisibility(View.VISIBLE);
          String bannerKey = (String) dataSnapshot.child("id").getValue();
          // Each update with status true replaces the AdView in the container.
          initBanner(bannerKey);
        } else {
          adView = null;
          bannerContainer.removeAllViews();
          bannerContainer.setVisibility(View.GONE);
        }
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {

      }
    });
  }

  private void initBanner(String bannerKey) {
    adView = new AdView(this);
    adView.setAdSize(AdSize.SMART_BANNER);
    adView.setAdUnitId(bannerKey);
    bannerContainer.removeAllViews();
    bannerContainer.addView(adView);

    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops updates so the callback cannot touch this activity's views after it is gone.
    bannerAdsQuery.removeEventListener(bannerAdsListener);
    if (adView != null) {
      adView.destroy();
    }
  }

  @Override
  public void onFragmentInteraction(Uri uri) {

  }

  @Override
  public void onClickItem(int position, String key, String title) {
    Intent myIntent = new Intent(this, FreecallviberchatadviceContentLandingActivity.class);
    myIntent.putExtra("keyContent", key);
    // Forwarded so the landing screen reads the same app's banner node.
    myIntent.putExtra("keyApp", keyApp);
    myIntent.putExtra("title", title);
    startActivity(myIntent);
  }

  @Override
  public void onFirstLoadCompleted(boolean isDone) {
    // Any fragment's first report swaps the progress bar for the pager; later reports leave both
    // as they are.
    mProgressbar.setVisibility(View.INVISIBLE);
    mViewPager.setVisibility(View.VISIBLE);
  }
}
