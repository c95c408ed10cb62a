/*
 * Shows posts in a RecyclerView that loads more as the user scrolls. A scroll listener on the
 * attached RecyclerView calls the load-more callback once the user nears the end, then sets a flag
 * that blocks further calls until the caller clears it with setMoreLoading(false). A null entry in
 * the list stands for a loading footer row, drawn with the progress layout, and setProgressMore
 * adds or removes that row. Each post row keeps the position, key and title it was bound with, so
 * a tap can report them to the click listener. setLinearLayoutManager must be called before the
 * first scroll, because the scroll listener reads counts from it.
 */
package com.velmeria.adapter;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velmeria.R;
import com.velmeria.model.Post;
import com.velmeria.view.Ration2to3ImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PostItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BlogDroid";

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Backing list shared with callers through setPostList and getItemList; a null element marks
     * the progress footer row.
     */
    private ArrayList<Post> itemList;
    private OnLoadMoreListener onLoadMoreListener;
    private OnClickItemListener onClickItemListener;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Becomes true when a load is requested and stays true until setMoreLoading(false), so one
     * approach to the end asks for one load.
     */
    private boolean isMoreLoading = false;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    /**
     * Number of rows left beyond the visible window at which a load is requested.
     */
    private int visibleThreshold = 1;


    public PostItemAdapter(OnLoadMoreListener onLoadMoreListener, OnClickItemListener onClickItemListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        this.onClickItemListener = onClickItemListener;
        itemList = new ArrayList<>();
    }

    /**
     * Swaps in the caller's list without notifying the RecyclerView, so the caller must trigger
     * the refresh itself.
     */
    public void setPostList(ArrayList<Post> itemList) {
        this.itemList = itemList;
    }

    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    public ArrayList<Post> getItemList()
    {
        return itemList;
    }

    public void setRecyclerView(RecyclerView mView) {

        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Visible child count, total count and first visible index are refreshed on every
                // scroll event, because the check below needs all three.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();


                // With 20 items, 5 visible and the first visible at 14, the check is 20 - 5 = 15
                // <= 14 + 1 = 15, so a load starts when the last visible row is second from the
                // end.
                if (!isMoreLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // The flag is set even without a listener, so scrolling stays quiet until
                    // setMoreLoading(false) is called.
                    isMoreLoading = true;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_ITEM ? new PostItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false))
                : new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostItemViewHolder) {
            Post postItem = itemList.get(position);
            ((PostItemViewHolder) holder).setPosition(position);
            ((PostItemViewHolder) holder).tvItem.setText(postItem.getTitle());
            ((PostItemViewHolder) holder).setImageView(itemList.get(position).getCover_image());
            ((PostItemViewHolder) holder).setKey(itemList.get(position).getKey());
            ((PostItemViewHolder) holder).setTitle(itemList.get(position).getTitle());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the footer placeholder and gets the progress view type; any other entry
        // is a post row.
        return itemList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void addAll(List<Post> lst) {
        itemList.clear();
        itemList.addAll(lst);
        notifyDataSetChanged();
    }

    /**
     * Appends the posts and announces them as inserted at the end.
     */
    public void addItemMore(List<Post> lst) {
        int start = itemList.size();
        itemList.addAll(lst);
        notifyItemRangeInserted(start, lst.size());
    }

    public void setMoreLoading(boolean isMoreLoading) {
        this.isMoreLoading = isMoreLoading;
    }

    public void setProgressMore(final boolean isProgress) {
        if (isProgress) {
            // Posting to a Handler runs the insert on a later pass of the looper, outside the
            // caller's current stack, such as an onLoadMore call made from inside onScrolled.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    itemList.add(null);
                    notifyItemInserted(itemList.size() - 1);
                }
            });

        } else {
            // Removes the last entry, which is taken to be the footer; with 11 entries the footer
            // is at 10, and after removal the size is 10, the index passed to notifyItemRemoved.
            itemList.remove(itemList.size() - 1);
            notifyItemRemoved(itemList.size());
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    public interface OnClickItemListener {
        void onClickItem(int position, String key, String title);
    }

    /**
     * Keeps the bound post's position, key and title so the click handler can report them without
     * going back to the list.
     */
    private class PostItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvItem;
        Ration2to3ImageView imageView;
        int position;
        String key;
        String title;

        PostItemViewHolder(View v) {
            super(v);
            tvItem = v.findViewById(R.id.tvItem);
            imageView = v.findViewById(R.id.imgCoverContent);

            // Set once per holder, the handler reads the fields at click time and so reports
            // whatever was bound last.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItemListener != null) {
                        onClickItemListener.onClickItem(position, key, title);
                    }
                }
            });

        }

        public void setImageView(String url) {
            Glide.with(imageView.getContext())
                    .load(url)
                    .into(imageView);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Holder for the footer row; it has no bind step because the progress bar needs no data.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pBar;

        ProgressViewHolder(View v) {
            super(v);
            pBar = v.findViewById(R.id.pBar);
        }
    }
}
