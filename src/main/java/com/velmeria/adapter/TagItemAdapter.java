/*
 * Displays tag entries in a RecyclerView, with at most one native ad row. When isOpenNativeAds is
 * true, the row at nativeAdsIndex uses the ad layout and takes its ad unit id from that item's
 * title; every other row shows a tag name and a cover image. The ad row fills a real slot in
 * itemList, so clicks on rows after it are shifted down one before reaching the listener.
 * setRecyclerView must be called before an ad row binds, because ad setup posts to that view and
 * sizes the ad from its width, while mContext supplies the screen density.
 */
package com.velmeria.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmeria.R;
import com.velmeria.model.PostMix;
import com.velmeria.view.Ration2to3ImageView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

public class TagItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BlogDroid";

    private final int VIEW_ITEM = 0;
    private final int VIEW_NATIVEADS = 1;
    private ArrayList<PostMix> itemList;
    private OnClickItemListener onClickItemListener;

    /**
     * Together with nativeAdsIndex, this decides which single position, if any, is drawn as an ad.
     */
    private boolean isOpenNativeAds = false;
    private int nativeAdsIndex = 0;

    /**
     * Needed for the ad row: its post call delays ad setup and its width sizes the ad.
     */
    private RecyclerView mView;

    private Context mContext;

    public TagItemAdapter(Context context, OnClickItemListener onClickItemListener) {
        this.mContext = context;
        this.onClickItemListener = onClickItemListener;
        itemList = new ArrayList<>();
    }

    public void setNativeAdsIndex(int nativeAdsIndex) {
        this.nativeAdsIndex = nativeAdsIndex;
    }

    public boolean isOpenNativeAds() {
        return isOpenNativeAds;
    }

    public void setOpenNativeAds(boolean openNativeAds) {
        isOpenNativeAds = openNativeAds;
    }

    public void setRecyclerView(RecyclerView mView) {
        this.mView = mView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Any view type other than the ad type falls to the tag layout.
        switch (viewType) {
            case VIEW_NATIVEADS:
                View nativeAdsLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_ads, parent, false);
                viewHolder = new NativeAdsViewHolder(nativeAdsLayoutView);

                break;

            default:
                View tagItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
                viewHolder = new PostItemViewHolder(tagItemView);

                break;
        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A tag row shows the tag name and cover image, while an ad row passes the item's title to
        // setAds as the ad unit id.
        if (holder instanceof PostItemViewHolder) {
            PostMix tagItem = itemList.get(position);
            ((PostItemViewHolder) holder).setPosition(position);
            ((PostItemViewHolder) holder).tvItem.setText(tagItem.getRawTagName());
            ((PostItemViewHolder) holder).setImageView(itemList.get(position).getImageCover());
        } else if (holder instanceof NativeAdsViewHolder) {
            ((NativeAdsViewHolder) holder).setAds(itemList.get(position).getTitle());
        }
    }

    @Override
    public int getItemViewType(int position) {

        // With ads on and nativeAdsIndex 3, only position 3 is an ad row; with ads off, every
        // position is a tag row.
        if (isOpenNativeAds && position == nativeAdsIndex) {
            return VIEW_NATIVEADS;
        }

        return VIEW_ITEM;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Replaces all contents and redraws the whole list.
     */
    public void addAll(List<PostMix> lst) {
        itemList.clear();
        itemList.addAll(lst);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current end and announces only the new range, so rows already on screen
     * are not rebound.
     */
    public void addItemMore(List<PostMix> lst) {
        int start = itemList.size();
        itemList.addAll(lst);
        notifyItemRangeInserted(start, lst.size());
    }

    /**
     * Receives positions that skip the ad slot, as worked out in the holder's click handler.
     */
    public interface OnClickItemListener {
        void onClickItem(int position);
    }

    private class PostItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvItem;
        Ration2to3ImageView imageView;
        int position;

        PostItemViewHolder(View v) {
            super(v);
            tvItem = v.findViewById(R.id.tvItem);
            imageView = v.findViewById(R.id.imgCoverContent);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Items after the ad slot are reported one position lower
                    if (isOpenNativeAds) {
                        // With the ad at index 3, a tap on position 5 is reported as 4 and a tap
                        // on position 2 as 2; position 3 is an ad row and never reaches this
                        // handler.
                        if (position >= nativeAdsIndex + 1) {
                            if (onClickItemListener != null) {
                                onClickItemListener.onClickItem(position - 1);
                            }
                        } else {
                            if (onClickItemListener != null) {
                                onClickItemListener.onClickItem(position);
                            }
                        }
                    } else {
                        if (onClickItemListener != null) {
                            onClickItemListener.onClickItem(position);
                        }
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
    }

    private class NativeAdsViewHolder extends RecyclerView.ViewHolder {

        /**
         * Built in code rather than inflated, and added to adsContainer on the first bind.
         */
        NativeExpressAdView mAdView;
        CardView adsContainer;

        NativeAdsViewHolder(View v) {
            super(v);

            adsContainer = v.findViewById(R.id.ads_card_view);

            // One ad view per holder, so a recycled holder brings back the same view, which the
            // guard in setAds checks.
            mAdView = new NativeExpressAdView(v.getContext());
        }

        public void setAds(final String adUnitId) {

            // A holder bound again keeps its ad view, whose size and unit id can be set only once,
            // so the view is added and set up on the first bind alone.
            if (mAdView.getParent() != null || mAdView.getAdSize() != null) {
                return;
            }
            adsContainer.addView(mAdView);

            // Posting to the RecyclerView delays setup until after the current pass, when getWidth
            // returns the laid-out width.
            mView.post(new Runnable() {
                @Override
                public void run() {

                    float density = mContext.getResources().getDisplayMetrics().density;
                    // The width is converted from pixels to density units: a 1080 px wide list at
                    // density 3.0 gives an ad 360 units wide and 150 high.
                    AdSize adSize = new AdSize((int) (mView.getWidth() / density), 150);

                    mAdView.setAdSize(adSize);
                    mAdView.setAdUnitId(adUnitId);

                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("YOUR_TEST_DEVICE_ID")
                            .build();

                    mAdView.loadAd(adRequest);

                    // The listener reacts to load events only: a failed load empties the card, and
                    // a successful load keeps the default handling.
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);

                            // Removing the ad view leaves the card with nothing to show when no ad
                            // arrives.
                            adsContainer.removeAllViews();
                        }
                    });
                }
            });
        }
    }
}
