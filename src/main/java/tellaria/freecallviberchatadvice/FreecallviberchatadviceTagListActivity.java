/*
 * Shows the tag list screen. It takes the merged posts, banner URL and app key from the launching
 * intent, loads the banner into the collapsing header, and hosts TagListFragment with those posts.
 * Tapping an item opens the post list with the same extras plus the item position, and this screen
 * then finishes.
 */
package tellaria.freecallviberchatadvice;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.velmeria.fragment.TagListFragment;
import com.velmeria.model.PostMix;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class FreecallviberchatadviceTagListActivity extends AppCompatActivity implements TagListFragment.OnFragmentInteractionListener, TagListFragment.OnClickChildItemListener {

    private static final String TAG = "BlogDroid";
    ArrayList<PostMix> postList;
    String Banner;
    String keyApp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tag_list);
        postList = getIntent().getParcelableArrayListExtra("postMixList");
        Banner = getIntent().getStringExtra("Banner");
        keyApp = getIntent().getStringExtra("keyApp");
        createToolBar();
        ImageView imageView = findViewById(R.id.parallaxImage);
        Glide.with(this)
                .load(Banner)
                .placeholder(R.drawable.banner_placeholder)
                .into(imageView);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.containerFragment, TagListFragment.newInstance(postList, keyApp), "TagListFragment")
                    .commit();
        }
    }

    private void createToolBar() {
        Toolbar mytoolbar = findViewById(R.id.toolbar_android);
        setSupportActionBar(mytoolbar);
        //make The Toolbar the AppBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            CollapsingToolbarLayout ctl = findViewById(R.id.collapsingToolbarLayout);

            // #00FFFFFF has zero alpha, so the title is invisible while the toolbar is expanded.
            ctl.setExpandedTitleColor(Color.parseColor("#00FFFFFF"));
            ctl.setTitle(getResources().getString(R.string.app_name));
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onClickItem(int position, String tag) {
        Intent myIntent = new Intent(this, FreecallviberchatadvicePostListActivity.class);
        myIntent.putExtra("tagid_position", position);

        myIntent.putParcelableArrayListExtra("postMixList", postList);
        myIntent.putExtra("Banner", Banner);
        myIntent.putExtra("keyApp", keyApp);
        startActivity(myIntent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default Back handling.
        this.finish();
    }
}
