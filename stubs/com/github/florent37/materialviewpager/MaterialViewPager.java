/*
 * Stand-in for MaterialViewPager, which no registry here serves: a small working view that stacks
 * a toolbar, a header taking the current page's colour and image, a strip of page titles and the
 * ViewPager.
 */
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.florent37.materialviewpager.header.HeaderDesign;

public class MaterialViewPager extends LinearLayout {
    private final Toolbar toolbar;
    private final ImageView header;
    private final TitleStrip titleStrip;
    private final ViewPager viewPager;
    private Listener listener;

    /**
     * Only LinearLayout receives the attributes here. The library's own viewpager_ attributes,
     * such as the header height, are not read, and this header is fixed at 160dp.
     */
    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        toolbar = new Toolbar(context);
        addView(toolbar);
        header = new ImageView(context);
        header.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (160 * density)));
        titleStrip = new TitleStrip(context);
        addView(titleStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(context);
        // The pages' fragments are added to the pager by its id.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showHeader(position);
            }
        });
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public TitleStrip getPagerTitleStrip() {
        return titleStrip;
    }

    public void setMaterialViewPagerListener(Listener listener) {
        this.listener = listener;
        showHeader(viewPager.getCurrentItem());
    }

    private void showHeader(int page) {
        HeaderDesign design = listener != null ? listener.getHeaderDesign(page) : null;
        if (design != null) {
            header.setBackgroundColor(design.getColor());
            titleStrip.setBackgroundColor(design.getColor());
            Glide.with(getContext()).load(design.getImageUrl()).into(header);
        }
    }

    public interface Listener {
        HeaderDesign getHeaderDesign(int page);
    }

    /**
     * The page titles; a tap selects its page, and the current page's title is fully opaque.
     */
    public static class TitleStrip extends HorizontalScrollView {
        private final LinearLayout tabs;

        TitleStrip(Context context) {
            super(context);
            tabs = new LinearLayout(context);
            addView(tabs);
        }

        public void setViewPager(final ViewPager pager) {
            tabs.removeAllViews();
            PagerAdapter adapter = pager.getAdapter();
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < adapter.getCount(); i++) {
                final int page = i;
                TextView tab = new TextView(getContext());
                tab.setText(adapter.getPageTitle(i));
                tab.setTextColor(Color.WHITE);
                tab.setPadding(padding, padding, padding, padding);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.setCurrentItem(page);
                    }
                });
                tabs.addView(tab);
            }
            select(pager.getCurrentItem());
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    select(position);
                }
            });
        }

        private void select(int page) {
            for (int i = 0; i < tabs.getChildCount(); i++) {
                tabs.getChildAt(i).setSelected(i == page);
                tabs.getChildAt(i).setAlpha(i == page ? 1f : 0.6f);
            }
        }
    }
}
