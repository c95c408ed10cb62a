/*
 * Shows one post as an HTML page in a WebView, with an optional native ad in a separate container.
 * onCreate reads the post key and app key from the arguments and takes the database root.
 * onCreateView hides the content behind a progress bar until the WebView reports full progress,
 * then starts two reads. One is a continuous listener on the app's ad node that adds or clears the
 * ad view. The other is a one-shot read of the post that fills a PostDetailDao and, when it has
 * content, builds and loads the page. The host activity must implement
 * OnFragmentInteractionListener.
 */
package com.velmeria.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velmeria.R;
import com.velmeria.model.AdsItem;
import com.velmeria.model.PostDetailDao;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class ContentLandingFragment extends Fragment {
    private static final String TAG = "BlogDroid";
    /**
     * Argument keys: ARG_PARAM1 carries the post key (keyPost) and ARG_PARAM2 the app key
     * (keyApp), which select the database nodes read below.
     */
    private static final String ARG_PARAM1 = "keyContent";
    private static final String ARG_PARAM2 = "keyApp";

    private String keyApp;
    private String keyPost;
    private OnFragmentInteractionListener mListener;

    /**
     * Root reference set in init; both queries are built from it, so it must be set before
     * onCreateView runs.
     */
    DatabaseReference mDatabase;
    Query detailPostQuery;
    Query nativeAdsQuery;
    /**
     * Kept so onDestroyView can unregister the continuous ad listener registered on
     * nativeAdsQuery.
     */
    ValueEventListener nativeAdsListener;

    WebView txtContentView;
    LinearLayout wrpContent;
    FrameLayout adsContainer;
    ProgressBar pgBar;
    /**
     * Filled by the post read; setContentView reads every field from it.
     */
    PostDetailDao dao;

    public ContentLandingFragment() {
        // Required empty public constructor
    }

    /**
     * The fragment is meant to be built here, since onCreate only reads its keys, and only calls
     * init, when arguments exist.
     */
    public static ContentLandingFragment newInstance(String keyContent, String keyApp) {
        ContentLandingFragment fragment = new ContentLandingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, keyContent);
        args.putString(ARG_PARAM2, keyApp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            keyPost = getArguments().getString(ARG_PARAM1);
            keyApp = getArguments().getString(ARG_PARAM2);
            // init is reached only in this branch, so mDatabase stays unset when the fragment has
            // no arguments.
            init(savedInstanceState);
        }
    }

    private void init(Bundle savedInstanceState) {
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_content_landing, container, false);
        txtContentView = rootView.findViewById(R.id.txtContent);
        wrpContent = rootView.findViewById(R.id.contentContainer);
        adsContainer = rootView.findViewById(R.id.adsContainer);
        pgBar = rootView.findViewById(R.id.pgBar);

        // INVISIBLE rather than GONE keeps the content's layout space while the page loads.
        pgBar.setVisibility(View.VISIBLE);
        wrpContent.setVisibility(View.INVISIBLE);
        // The chrome client is installed before any page is loaded, so the first load's progress
        // reaches it.
        showContentView();

        initInstances(rootView, savedInstanceState);
        return rootView;
    }

    private void showContentView() {
        txtContentView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Only the final progress value swaps the spinner for the content; intermediate
                // values change nothing.
                if (progress == 100) {
                    pgBar.setVisibility(View.INVISIBLE);
                    wrpContent.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Both reads are asynchronous, so the ad and the post can arrive in either order.
     */
    private void initInstances(View rootView, Bundle savedInstanceState) {
        setAdsNative();
        setDetail();
    }

    private void setAdsNative() {
        // This listener stays registered until the view is destroyed, so each change to the ad node
        // adds or clears the ad view meanwhile.
        nativeAdsQuery = mDatabase.child("apps_all").child(keyApp).child("ads_gg_native");
        // The returned listener is kept in the field so onDestroyView can remove it from the
        // query.
        nativeAdsListener = nativeAdsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The whole ads_gg_native node maps onto AdsItem; an absent node gives null.
                AdsItem adsItem = dataSnapshot.getValue(AdsItem.class);
                // An ad is built only when the node exists, its status is on and it has an id;
                // turning status off later clears the ad already shown.
                if(adsItem != null && adsItem.isStatus() && adsItem.getId()!=null){
                    setNativeAdsView(adsItem.getId());
                }else{
                    adsContainer.removeAllViews();
                }
            }

            // A cancelled read leaves the container as it is.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * With a null post key no read starts, and the spinner stays up because the WebView never
     * loads.
     */
    private void setDetail() {
        if (keyPost != null) {
            detailPostQuery = mDatabase.child("contents_all").child(keyPost);
            // A single read, so later edits to the post do not update the page.
            detailPostQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An absent post node is skipped and the spinner stays visible.
                    if (dataSnapshot.getValue() != null) {
                        try {
                            // Each child is read as its raw value and cast; Firebase returns whole
                            // numbers as Long, which is why timeupload is cast to Long.
                            dao = new PostDetailDao((String) dataSnapshot.child("content").getValue(),
                                    (String) dataSnapshot.child("cover_image").getValue(),
                                    (String) dataSnapshot.child("intro").getValue(),
                                    (Long) dataSnapshot.child("timeupload").getValue(),
                                    (String) dataSnapshot.child("title").getValue());
                            // Without content the page is not built, so the spinner stays visible.
                            if(dao.getContent()!=null) {
                                setContentView();
                            }
                        } catch (DatabaseException err) {
                            // A DatabaseException from the reads above is only logged; the view is
                            // left in its loading state.
                            Log.e("dberror","err= " + err);
                        }
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d("datalog","err= " + databaseError);
                }
            });
        }
    }

    /**
     * Called on each qualifying ad change; each call builds a fresh ad view.
     */
    private void setNativeAdsView(final String id) {
        final NativeExpressAdView mAdView = new NativeExpressAdView(adsContainer.getContext());
        // The view replaces any earlier ad and is added first so it is laid out; the posted
        // Runnable runs after layout, when getWidth() has a real value.
        adsContainer.removeAllViews();
        adsContainer.addView(mAdView);
        mAdView.post(new Runnable() {
            @Override
            public void run() {
                // Converts the laid-out pixel width to dp for AdSize, e.g. a 1080 px wide view at
                // density 3.0 gives 360, so the ad is 360 by 150 dp.
                float density = getResources().getDisplayMetrics().density;
                float adWidth = mAdView.getWidth()/density;
                AdSize adSize = new AdSize((int) adWidth, 150);
                mAdView.setAdSize(adSize);
                // The ad unit id is the one read from the database node, not one stored in the
                // app.
                mAdView.setAdUnitId(id);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener(){
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        // On failure the container is emptied.
                        adsContainer.removeAllViews();
                    }

                    // A loaded ad stays in the container until a later change or failure clears
                    // it.
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
            }
        });
    }

    private void setContentView() {
        // Masking with 0x00ffffff drops the alpha byte so the value is a CSS RGB color, e.g.
        // 0xFF3F51B5 becomes "#3f51b5".
        String colorH1 = "#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.theme_primary_light) & 0x00ffffff);
        // Title, intro and cover URL are escaped, while the body content goes in unchanged so its
        // own HTML tags render.
        String data = "<!DOCTYPE html><html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />" +
                "<link href=\"https://fonts.googleapis.com/css?family=Open+Sans:400,700\" rel=\"stylesheet\"></head><body><h1 style=color:"+colorH1+">" + htmlEncode(dao.getTitle()) + "</h1>" +
                "<div id=\"wrpContent\"><p class=\"introP\">" + htmlEncode(dao.getIntro()) + "</p>" +
                "<img src=\"" + htmlEncode(dao.getCoverImage()) + "\" class=\"imgBanner\" alt=\"img banner\" height=\"auto\" width=\"100%\"/>" +
                dao.getContent() + "</div></body></html>";
        // The asset base URL lets the relative style.css link load from the app's assets folder.
        txtContentView.loadDataWithBaseURL("file:///android_asset/",data, "text/html", "utf-8", null);
    }

    /**
     * TextUtils.htmlEncode escapes markup characters, e.g. "A & B" becomes "A &amp; B".
     */
    private static String htmlEncode(String text) {
        // A missing field gives empty text.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    /**
     * Forwards to the host only while it is attached, since onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the continuous ad listener so later changes to the node no longer touch the
        // destroyed view's container.
        nativeAdsQuery.removeEventListener(nativeAdsListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Contract the host activity must implement for onButtonPressed callbacks.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
