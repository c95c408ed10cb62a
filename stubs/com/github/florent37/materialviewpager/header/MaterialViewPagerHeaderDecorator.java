/*
 * Stand-in for MaterialViewPager (see MaterialViewPager). The header stands above the pager in
 * this view, so the pages' rows need no room kept for it and this decoration adds no offset.
 */
package com.github.florent37.materialviewpager.header;

import android.support.v7.widget.RecyclerView;

public class MaterialViewPagerHeaderDecorator extends RecyclerView.ItemDecoration {
}
