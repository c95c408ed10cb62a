/*
 * Shows the posts of one tag from contents_tag/{tagId}, ordered by timestampid and loaded in pages
 * of 25. onCreate reads the highest timestampid into lastTimeStampID. onCreateView loads the first
 * page, attaches the adapter and tells the host the first load is done. Swipe-to-refresh reloads
 * the first page. When the adapter asks for more, the code compares the last shown item with
 * lastTimeStampID, finds the next post's timestamp with a two-item query, then loads and appends
 * the page that starts there. postList is a shared buffer: after a load-more it holds only the
 * newest page. The host must implement OnFirstLoadDoneListener.
 */
package com.velmeria.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmeria.R;
import com.velmeria.adapter.PostItemAdapter;
import com.velmeria.model.Post;
import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class PostListFragment extends Fragment implements PostItemAdapter.OnLoadMoreListener, PostItemAdapter.OnClickItemListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "BlogDroid";
    /**
     * Argument key carrying the tag id whose posts are listed.
     */
    private static final String ARG_PARAM1 = "tagid";

    private OnFragmentInteractionListener mListener;
    private OnClickChildItemListener mClickChildListener;
    private OnFirstLoadDoneListener mFirstLoadDoneListener;

    private PostItemAdapter mAdapter;
    private SwipeRefreshLayout swipeRefresh;
    RecyclerView mRecyclerView;

    FirebaseDatabase database;
    DatabaseReference appRef;
    DatabaseReference tagRef;
    String tagId;
    ArrayList<Post> postList = new ArrayList<>();
    /**
     * Highest timestampid under the tag; 0 until its query returns or when the tag has no posts.
     */
    private long lastTimeStampID;

    public PostListFragment() {
    }

    /**
     * Adapter clicks pass straight to the host, if it implements OnClickChildItemListener.
     */
    @Override
    public void onClickItem(int position, String key, String title) {
        if (mClickChildListener != null) {
            mClickChildListener.onClickItem(position, key, title);
        }
    }

    /**
     * Receives the limitToLast(1) query, so the loop sees at most one child.
     */
    ValueEventListener getLastTimeIDPostEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                Post post = postSnapshot.getValue(Post.class);
                // The field is overwritten with that post's timestampid; with no children it keeps
                // its old value.
                lastTimeStampID = post.getTimestampid();
            }
        }
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    public static PostListFragment newInstance(String tagid) {
        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, tagid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        database = FirebaseDatabase.getInstance();
        appRef = database.getReference("apps_all");
        tagRef = database.getReference("contents_tag");
        // getArguments() is read without a null check, so the fragment must be built through
        // newInstance.
        tagId = getArguments().getString(ARG_PARAM1);

        // Runs in parallel with the first page load; onLoadMore compares against the value it
        // stores.
        getLastTimeStampId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_post_list, container, false);
        initInstances(rootView, savedInstanceState);
        return rootView;
    }

    private void initInstances(View rootView, Bundle savedInstanceState) {
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        mRecyclerView = rootView.findViewById(R.id.rvList);
        swipeRefresh.setOnRefreshListener(this);
        // A one-column grid, so the list is laid out as a vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());
        // The fragment is both the load-more and the click listener for the adapter.
        mAdapter = new PostItemAdapter(this, this);
        mAdapter.setLinearLayoutManager(mLayoutManager);
        setFirstPostList();
    }

    private void setFirstPostList() {
        // The first 25 posts in ascending timestampid order.
        Query firstListQuery = tagRef.child(tagId).orderByChild("timestampid").limitToFirst(25);
        firstListQuery.addListenerForSingleValueEvent(firstLoadingListener);
    }

    public void getLastTimeStampId() {
        if(tagId!=null){
            // The last item of the ascending order, so the newest timestampid.
            Query getLastTimeIdQuery = tagRef.child(tagId).orderByChild("timestampid").limitToLast(1);
            getLastTimeIdQuery.addListenerForSingleValueEvent(getLastTimeIDPostEventListener);
        }
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, " onLoad Refresh");
        refreshLoadData();
    }

    private void refreshLoadData() {
        Query firstListQuery = tagRef.child(tagId).orderByChild("timestampid").limitToFirst(25);
        // postList is emptied and more-loading is reset before the query, so the refresh listener
        // refills the list from scratch.
        postList.clear();
        mAdapter.setMoreLoading(false);
        firstListQuery.addListenerForSingleValueEvent(refreshLoadvalueEventListener);
    }

    private void loadMoreData(long timeid) {
        // startAt is inclusive, so the page starts with the post whose timestampid equals timeid.
        Query loadMorePostListQuery = tagRef.child(tagId).orderByChild("timestampid").startAt(timeid).limitToFirst(25);
        mAdapter.setProgressMore(true);
        loadMorePostListQuery.addListenerForSingleValueEvent(loadMorevalueEventListener);
    }

    @Override
    public void onLoadMore() {
        Log.d(TAG, " onLoad More");
        // Reads the last item the adapter holds, which is the last post shown.
        Post lastItem = mAdapter.getItemList().get(mAdapter.getItemList().size() - 1);
        // Matching timestamps mean the newest post is already shown, so nothing loads; e.g. with a
        // maximum of 500 and a last item of 500 the call stops here.
        if(lastTimeStampID!=lastItem.getTimestampid()){
            mAdapter.setProgressMore(true);
            findFirstMoreTimeStampId();
        }
    }

    /**
     * Looks up the post that follows the last loaded one before fetching the next page.
     */
    private void findFirstMoreTimeStampId() {
        // postList holds the most recent page, so its last item is also the last post shown.
        long keyStart = postList.get(postList.size()-1).getTimestampid();
        // The first child is the last loaded post itself and the second is the next one; e.g. with
        // loaded 120 and next 130 it returns 120 and 130.
        Query firstItemLoadMoreQuery = tagRef.child(tagId).orderByChild("timestampid").startAt(keyStart).limitToFirst(2);
        firstItemLoadMoreQuery.addListenerForSingleValueEvent(getTimeStartMoreIDvalueEventListener);
    }

    /**
     * Handles the first page; the adapter is attached to the RecyclerView only after this data
     * arrives.
     */
    ValueEventListener firstLoadingListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                Post post = postSnapshot.getValue(Post.class);
                // The snapshot key is stored on each post, since it is not part of the mapped
                // fields.
                post.setKey(postSnapshot.getKey());
                postList.add(post);
            }
            swipeRefresh.setRefreshing(false);
            mAdapter.addAll(postList);
            mAdapter.setRecyclerView(mRecyclerView);
            mRecyclerView.setAdapter(mAdapter);
            // The host hears of the first load only if it was attached as an
            // OnFirstLoadDoneListener.
            if(mFirstLoadDoneListener!=null){
                mFirstLoadDoneListener.onFirstLoadCompleted(true);
            }
        }
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * The adapter is already attached here, so only its contents are replaced.
     */
    ValueEventListener refreshLoadvalueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                Post post = postSnapshot.getValue(Post.class);
                post.setKey(postSnapshot.getKey());
                postList.add(post);
            }
            swipeRefresh.setRefreshing(false);
            mAdapter.addAll(postList);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.w(TAG, "refresh:onCancelled", databaseError.toException());
        }
    };

    ValueEventListener loadMorevalueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Cleared first, so postList holds only this page and later lookups take its last
            // item.
            postList.clear();
            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                Post post = postSnapshot.getValue(Post.class);
                post.setKey(postSnapshot.getKey());
                postList.add(post);
            }
            // The spinner is hidden before the items are appended, and more-loading is reset
            // after, so the adapter can ask for the next page.
            mAdapter.setProgressMore(false);
            mAdapter.addItemMore(postList);
            mAdapter.setMoreLoading(false);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.w(TAG, "loadMoreData:onCancelled", databaseError.toException());
        }
    };

    /**
     * Gets at most two children from the startAt query in findFirstMoreTimeStampId.
     */
    ValueEventListener getTimeStartMoreIDvalueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            int count = 0;
            for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                Post post = postSnapshot.getValue(Post.class);
                count += 1;
                // The second child is the next post, whose timestampid starts the next page; the
                // first child only hides the spinner, which loadMoreData then shows again.
                if (count == 2) {
                    loadMoreData(post.getTimestampid());
                } else {
                    mAdapter.setProgressMore(false);
                }
            }
        }
        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.w(TAG, "getmore:onCancelled", databaseError.toException());
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The interaction and click listeners are optional and taken only if implemented.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
        if (context instanceof OnClickChildItemListener){
            mClickChildListener = (OnClickChildItemListener) context;
        }
        // OnFirstLoadDoneListener is required; a host without it makes attaching throw.
        if (context instanceof OnFirstLoadDoneListener) {
            mFirstLoadDoneListener = (OnFirstLoadDoneListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mClickChildListener = null;
        mFirstLoadDoneListener = null;

        // The stored Firebase callback fields are dropped along with the host references.
        firstLoadingListener = null;
        refreshLoadvalueEventListener = null;
        loadMorevalueEventListener = null;
        getTimeStartMoreIDvalueEventListener = null;
    }

    /**
     * Forwards to the host only while one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Optional host contract for onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Required host contract, told when the first page has been shown.
     */
    public interface OnFirstLoadDoneListener{
        void onFirstLoadCompleted(boolean isLoaded);
    }

    /**
     * Optional host contract that receives the clicked post's position, key and title.
     */
    public interface OnClickChildItemListener{
        void onClickItem(int position, String pathName, String title);
    }
}
