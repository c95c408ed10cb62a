/*
 * Hosts a ContentLandingFragment for one content item, built from the keyContent, keyApp and title
 * intent extras, under a toolbar whose up arrow closes the screen. A Firebase listener on
 * apps_all/<keyApp>/ads_gg_banner shows, replaces or removes an AdMob banner in bannerContainer as
 * that node changes, and onDestroy detaches the listener and destroys the current AdView. keyApp
 * and bannerContainer must be set before manageBanner runs, because the query path and the
 * callback both use them.
 */
package tellaria.freecallviberchatadvice;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.velmeria.fragment.ContentLandingFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class FreecallviberchatadviceContentLandingActivity extends AppCompatActivity implements ContentLandingFragment.OnFragmentInteractionListener {
  AdView adView;
  FrameLayout bannerContainer;
  FirebaseDatabase database;
  String keyApp;
  DatabaseReference appRef;
  Query bannerAdsQuery;
  ValueEventListener bannerAdsListener;
  /**
   * Starts false and is rewritten from every snapshot, so it mirrors the last status read.
   */
  private boolean isShowBanner = false;
  String title;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_content_landing);
    bannerContainer = findViewById(R.id.bannerContainer);

    String keyContent = getIntent().getStringExtra("keyContent");
    keyApp = getIntent().getStringExtra("keyApp");
    title = getIntent().getStringExtra("title");
    database = FirebaseDatabase.getInstance();
    appRef = database.getReference("apps_all");
    manageBanner();
    // Only on a first start: after a recreation the fragment manager restores the existing
    // fragment, and adding it again would stack a second copy.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.containerFragment
              , ContentLandingFragment.newInstance(keyContent, keyApp)
              , "TagListFragment").commit();
    }
    createToolBar();
  }

  @Override
  public void onFragmentInteraction(Uri uri) {

  }

  /**
   * Shows or hides the banner from the app's "ads_gg_banner" node and keeps listening, so a later
   * change in the database updates the banner while the screen is open. onDestroy stops it.
   */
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
          // Each change that keeps status true replaces the AdView in the container.
          initBanner(bannerKey);
        } else {
          // Cleared so onDestroy does not call destroy on a view that has already been removed.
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
    // Clearing first keeps at most one AdView in the container.
    bannerContainer.removeAllViews();
    bannerContainer.addView(adView);

    AdRequest adRequest = new AdRequest.Builder().build();
    // Loads an ad with a default request into the newly added view.
    adView.loadAd(adRequest);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Without this the listener could keep firing and touch the views of a destroyed activity.
    bannerAdsQuery.removeEventListener(bannerAdsListener);
    if (adView != null) {
      adView.destroy();
    }
  }

  private void createToolBar() {
    Toolbar myToolbar = findViewById(R.id.toolbar_android);
    setSupportActionBar(myToolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // Uses the title extra passed by the caller, such as the post list's item click handler.
      getSupportActionBar().setTitle(title);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    boolean result;
    // android.R.id.home is the up arrow enabled in createToolBar; finishing returns to the screen
    // beneath.
    if (id == android.R.id.home) {
      finish();
      result = true;
    } else {
      // Other items go to the default handling.
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }
}
