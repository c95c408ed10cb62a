/*
 * Shows a list of tags passed in as arguments, with one native ad row that the database can switch
 * on or off. onCreate reads the tag list and app key. onCreateView sets up the RecyclerView and
 * adapter, then registers a continuous listener on apps_all/{keyApp}/ads_gg_native. When the
 * node's status is true, a copy of the list with a placeholder item carrying the ad id is shown;
 * otherwise the plain list is shown. Clicks go to the host with the tag name, and the host must
 * implement both listener interfaces.
 */
package com.velmeria.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmeria.R;
import com.velmeria.adapter.TagItemAdapter;
import com.velmeria.helper.RecyclerViewMarginDp;
import com.velmeria.model.PostMix;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class TagListFragment extends Fragment implements TagItemAdapter.OnClickItemListener {
    private static final String TAG = "BlogDroid";

    private OnFragmentInteractionListener mListener;
    /**
     * Argument keys for the parcelable tag list and the app key.
     */
    private static final String ARG_PARAM1 = "postList";
    private static final String ARG_PARAM2 = "keyApp";
    private OnClickChildItemListener mClickChildListener;

    TagItemAdapter mAdapter;
    RecyclerView mRecyclerView;
    /**
     * Set only when postList is non-null; onDestroyView checks it before removing the listener.
     */
    Query nativeAdsQuery;
    ValueEventListener nativeAdsListener;

    String keyApp;
    FirebaseDatabase database;
    DatabaseReference appRef;
    ArrayList<PostMix> postList = new ArrayList<>();

    /**
     * Stays false until the ad node is read.
     */
    private boolean isOpenNativeAds = false;
    /**
     * Ad row position: 2 puts it in the third row.
     */
    private int nativeAdsIndex = 2;

    public TagListFragment() {
    }

    public static TagListFragment newInstance(ArrayList<PostMix> postList, String keyApp) {
        TagListFragment fragment = new TagListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, postList);
        args.putString(ARG_PARAM2, keyApp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Replaces the initial empty list; it may become null if the arguments hold no list.
            postList = getArguments().getParcelableArrayList(ARG_PARAM1);
            keyApp = getArguments().getString(ARG_PARAM2);
        }
        database = FirebaseDatabase.getInstance();
        appRef = database.getReference("apps_all");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tag_list, container, false);
        initInstances(rootView, savedInstanceState);
        return rootView;
    }

    private void initInstances(View rootView, Bundle savedInstanceState) {
        // With no list, no views are set up and no ad listener is registered.
        if(postList!=null){
            mRecyclerView = rootView.findViewById(R.id.rvList);
            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.addItemDecoration(new RecyclerViewMarginDp(getActivity(), 1, 20, true, false));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mAdapter = new TagItemAdapter(getActivity(), this);
            // The adapter starts with ads off; the database read below updates it.
            mAdapter.setOpenNativeAds(isOpenNativeAds);
            // modifyList puts the ad after the last tag when there are fewer tags than the index.
            mAdapter.setNativeAdsIndex(Math.min(nativeAdsIndex, postList.size()));
            getAdsNativeId();
        }
    }

    private void getAdsNativeId(){
        nativeAdsQuery = appRef.child(keyApp).child("ads_gg_native");
        // This is a continuous listener until the view is destroyed, so each change to the ad node
        // rebuilds the adapter contents.
        nativeAdsListener = nativeAdsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Boolean.TRUE.equals is false for a missing or non-boolean status, so the ad
                // stays off.
                isOpenNativeAds = Boolean.TRUE.equals(dataSnapshot.child("status").getValue());
                mAdapter.setOpenNativeAds(isOpenNativeAds);
                if(isOpenNativeAds) {
                    // The id is cast to String and is null when the node has no id child.
                    String nativeKey = (String) dataSnapshot.child("id").getValue();
                    modifyList(nativeKey);
                }else{
                    showList(postList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Without the ad node the tags are still shown, with no ad.
                showList(postList);
            }
        });
    }

    // Inserts a placeholder item carrying the native ad id at the ad index
    private void modifyList(String nativeKey) {
        // The tags before the index, then the placeholder, then the rest; e.g. five tags give
        // tag0, tag1, ad, tag2, tag3, tag4, six items in all.
        ArrayList<PostMix> listWithAds = new ArrayList<>();
        for (int i = 0; i < nativeAdsIndex && i < postList.size(); i++) {
            listWithAds.add(postList.get(i));
        }
        // The placeholder reuses the title field to carry the ad unit id.
        PostMix tmpAdsItem = new PostMix();
        tmpAdsItem.setTitle(nativeKey);
        listWithAds.add(tmpAdsItem);
        // When there are fewer tags than the index this loop adds nothing, leaving the ad last;
        // e.g. one tag gives tag0, ad.
        for (int i = nativeAdsIndex; i < postList.size(); i++) {
            listWithAds.add(postList.get(i));
        }
        showList(listWithAds);
    }

    /**
     * Called on every ad change and on cancel, so the adapter is refilled and rebound each time.
     */
    private void showList(ArrayList<PostMix> list) {
        mAdapter.addAll(list);
        mAdapter.setRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both interfaces are required; a host missing either makes attaching throw.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        if (context instanceof OnClickChildItemListener) {
            mClickChildListener = (OnClickChildItemListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnClickChildItemListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The query exists only when initInstances had a list, so the check avoids a call on null.
        if (nativeAdsQuery != null) {
            nativeAdsQuery.removeEventListener(nativeAdsListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClickItem(int position) {
        if (mClickChildListener != null) {
            // The position indexes postList, which has no ad placeholder: TagItemAdapter already
            // takes one off the rows after the ad.
            mClickChildListener.onClickItem(position, postList.get(position).getTagName());
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Host contract that receives the clicked position and the tag name.
     */
    public interface OnClickChildItemListener{
        void onClickItem(int position, String tagName);
    }
}
