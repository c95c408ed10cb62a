/*
 * Runs the launch screen. It signs in to Firebase anonymously, finds this app's record in
 * "apps_all" by package name, fetches recent posts for each of that record's tags from
 * "contents_tag", and merges them into PostMix items for the tag list screen. Control moves only
 * through async callbacks: the sign-in result goes to updateUI, the app lookup to
 * getTagNameListener, each tag query to the shared getPostListener, and countAnswer starts
 * onDataGetDone after the last answer. tagList, rawTagList and postList are shared fields paired
 * by index. A failed sign-in or app lookup shows a retry view that signs in again.
 */
package tellaria.freecallviberchatadvice;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.velmeria.model.AdsItem;
import com.velmeria.model.Post;
import com.velmeria.model.PostMix;
import com.velmeria.model.RawTag;
import com.velmeria.model.Tag;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FreecallviberchatadviceSplashActivity extends AppCompatActivity {
    private static final String TAG = "BlogDroid";
    /**
     * RawTagName, TagsName, Banner and AppName hold the matched app record's fields as set by
     * getTagNameListener; Banner is later passed on to the next screen.
     */
    String RawTagName;
    String TagsName;
    String Banner;
    String AppName;
    ProgressBar pgbar;
    /**
     * Filled by onDataGetDone with one item per tag that got a post, then sent to the next screen
     * as an extra.
     */
    ArrayList<PostMix> postMixList = new ArrayList<PostMix>();
    View wrpBtnTry;
    private FirebaseAuth mAuth;
    /**
     * Set from the app record's ads_gg_inter node; onDataGetDone reads it to choose between the
     * interstitial and going straight to the next screen.
     */
    private boolean isShowInAds = false;
    ArrayList<Tag> tagList = new ArrayList<>();
    ArrayList<RawTag> rawTagList = new ArrayList<>();
    /**
     * Holds one slot per tag, null until that tag's answer sets it; slots still null are skipped
     * when merging.
     */
    private ArrayList<Post> postList = new ArrayList<>();
    AdsItem interAds = new AdsItem();
    FirebaseDatabase database;
    DatabaseReference appRef;
    DatabaseReference tagRef;
    private String keyApp;
    Query getTagQuery;
    InterstitialAd mInterstitialAd;
    int count = 0;
    /**
     * Handles the app lookup, which limitToFirst(1) bounds to at most one child, so the fields set
     * in the loop come from that one record. If no record matches or it has no tags, TagsName
     * stays null, no tag query starts, and the splash stays on screen.
     */
    ValueEventListener getTagNameListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            tagList.clear();
            rawTagList.clear();
            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                TagsName = (String) postSnapshot.child("tags").getValue(); // get tags String
                RawTagName = (String) postSnapshot.child("rawtags").getValue(); // get RawTag String
                Banner = (String) postSnapshot.child("banner_image").getValue(); // get banner String
                AppName = (String) postSnapshot.child("title").getValue(); // get app title String
                interAds = postSnapshot.child("ads_gg_inter").getValue(AdsItem.class);
                keyApp = postSnapshot.getKey();
                // An app record without an "ads_gg_inter" node shows no interstitial.
                isShowInAds = interAds != null && interAds.isStatus();
                // The first raw entry carries the app title, so rawTagList index 0 pairs with tag
                // 0 and raw tag k pairs with tag k+1.
                RawTag rt = new RawTag();
                rt.setRawTagName(AppName);
                rawTagList.add(rt);
            }
            if (RawTagName != null) {
                // The split treats the string resource as a regex. Example: if tags split into a
                // and b and rawtags into x, the result is tagList [a, b], rawTagList [title, x]
                // and postList [null, null].
                List<String> tmpRawTagList = Arrays.asList(RawTagName.split(getString(R.string.tagname_format)));

                for (String tag : tmpRawTagList) {
                    RawTag tagTmp = new RawTag();
                    tagTmp.setRawTagName(tag);
                    rawTagList.add(tagTmp);
                }
            }
            if (TagsName != null) {
                List<String> tmpTagList = Arrays.asList(TagsName.split(getString(R.string.tagname_format)));
                for (String tag : tmpTagList) {
                    Tag tagTmp = new Tag();
                    tagTmp.setTagName(tag);
                    tagList.add(tagTmp);
                }
                // Tags past the raw tag names get an entry with no name, so each tag has one, and
                // each tag gets a post slot, empty until its answer fills it.
                while (rawTagList.size() < tagList.size()) {
                    rawTagList.add(new RawTag());
                }
                while (postList.size() < tagList.size()) {
                    postList.add(null);
                }
                // Started only after postList has a slot for every tag, because answers write into
                // those slots by index.
                getDataFromTag();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
            // A refused lookup shows the retry view, as a failed sign-in does.
            updateUI(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        pgbar = findViewById(R.id.pgBarSplash);
        mAuth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        appRef = database.getReference("apps_all");
        tagRef = database.getReference("contents_tag");
        // Everything else starts from the sign-in completion callback.
        signIn();
    }

    /**
     * The listener is registered with this activity, so its callback is dropped if the activity
     * stops first; the retry view calls this method again.
     */
    private void signIn() {
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInAnonymously:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            // If sign in fails, show the retry button.
                            Log.w(TAG, "signInAnonymously:failure", task.getException());
                            updateUI(null);
                        }
                    }
                });
    }

    /**
     * Takes null for any failure, whether from sign-in or from the app lookup. With a user, the
     * retry view is hidden and the package lookup starts; without one, the view is shown and a
     * click reruns signIn.
     */
    private void updateUI(FirebaseUser user) {
        wrpBtnTry = findViewById(R.id.wrpBtnTry);
        if (user != null) {
            // Tints the progress spinner with colorWhiteBg; SRC_IN keeps the drawable's shape and
            // replaces its color.
            pgbar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorWhiteBg), PorterDuff.Mode.SRC_IN);
            wrpBtnTry.setVisibility(View.GONE);
            getTagFromPackageName(getPackageName());
        } else {
            wrpBtnTry.setVisibility(View.VISIBLE);
            wrpBtnTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn();
                }
            });
        }
    }

    private void getTagFromPackageName(String mPackageName) {

        // Matches this app's package name against each record's packagename child; limitToFirst(1)
        // keeps at most one match.
        getTagQuery = appRef.orderByChild("packagename")
                .equalTo(mPackageName).limitToFirst(1);
        getTagQuery.addListenerForSingleValueEvent(getTagNameListener);

    }

    private void getDataFromTag() {
        for (Tag tag : tagList) {
            // limitToLast(2) returns up to the last two children in key order, and each answer
            // comes back through the shared getPostListener.
            Query newestPostsQuery = tagRef.child(tag.getTagName()).limitToLast(2);
            newestPostsQuery.addListenerForSingleValueEvent(getPostListener);
        }
    }

    /**
     * count counts responses received, in any order. Each response is placed by its own tag's
     * index: it sets at most that tag's post in postList and its cover in rawTagList.
     */
    ValueEventListener getPostListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            int childCount = 0;
            int index = 0;
            // Finds the answer's tag by comparing the snapshot key with the tag names; with
            // duplicate names, every answer lands at the first match.
            while (!tagList.get(index).getTagName().equals(dataSnapshot.getKey())) {
                index++;
            }
            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // The first tag keeps its last child, the newest. Later tags keep their first
                    // child.
                    if (index == 0) {
                        // Example: with children k1 and k2, getChildrenCount() is 2, so tag 0
                        // keeps k2 at childCount 1 and every other tag keeps k1 at childCount 0.
                        // With no children nothing is set, and the slot stays null.
                        if (childCount == dataSnapshot.getChildrenCount() - 1) {
                            Post post = postSnapshot.getValue(Post.class);
                            post.setKey(postSnapshot.getKey());
                            postList.set(index, post);
                            rawTagList.get(index).setImageCover(post.getCover_image());
                        }
                    } else {
                        if (childCount == 0) {
                            Post post = postSnapshot.getValue(Post.class);
                            post.setKey(postSnapshot.getKey());
                            postList.set(index, post);
                            rawTagList.get(index).setImageCover(post.getCover_image());
                        }
                    }

                childCount++;
            }
            // Counted whether or not a post was set.
            countAnswer();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
            // A refused tag counts as answered with no post, so the splash still goes on.
            countAnswer();
        }
    };

    /**
     * onDataGetDone runs on the answer that brings count to tagList.size(); count is never reset,
     * so only the first round of answers can trigger it.
     */
    private void countAnswer() {
        count++;
        if (count == tagList.size()) {
            onDataGetDone(postList, tagList, rawTagList);
        }
    }

    /**
     * Called only when the app record enables the ad, and with that record's unit id. Both
     * outcomes end in goToTagActivity: after the ad is closed, or when it fails to load.
     */
    private void prepareInterAds(String interAdsId) {


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interAdsId);


        AdRequest adRequest = new AdRequest.Builder().build();


        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                goToTagActivity();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is shown as soon as it loads, and the screen moves on only after it is
                // closed.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                goToTagActivity();
            }
        });

    }

    /**
     * Finishing the splash removes it from the back stack, so Back on the next screen does not
     * return here.
     */
    private void goToTagActivity() {
        Intent myIntent = new Intent(this, FreecallviberchatadviceTagListActivity.class);
        myIntent.putParcelableArrayListExtra("postMixList", postMixList);
        myIntent.putExtra("Banner", Banner);
        myIntent.putExtra("keyApp", keyApp);
        startActivity(myIntent);
        this.finish();
    }

    /**
     * The lists are paired by index and driven by postList's size. tagList and rawTagList need at
     * least as many entries, or get(i) throws. A tag with no post gets no entry.
     */
    public void onDataGetDone(ArrayList<Post> postList, ArrayList<Tag> tagList, ArrayList<RawTag> rawTagList) {
        PostMix postMix;
        for (int i = 0; i < postList.size(); i++) {
            if (postList.get(i) == null) {
                continue;
            }
            postMix = new PostMix();
            postMix.setImageCover(rawTagList.get(i).getImageCover());
            postMix.setIntro(postList.get(i).getIntro());
            postMix.setKey(postList.get(i).getKey());
            postMix.setRawTagName(rawTagList.get(i).getRawTagName());
            postMix.setTagName(tagList.get(i).getTagName());
            postMix.setTitle(postList.get(i).getTitle());
            postMix.setTimestampid(postList.get(i).getTimestampid());
            postMixList.add(postMix);
        }
        // The flag and the ad id both come from the app record lookup.
        if (isShowInAds) {
            prepareInterAds(interAds.getId());
        } else {
            goToTagActivity();
        }

    }
}
