/*
 * Forces the app bar's height to follow its width at a ratio of 500 to 1024, whatever height the
 * parent offers.
 */
package com.velmeria.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

public class RatioBannerAppBarLayout extends AppBarLayout {

    public RatioBannerAppBarLayout(Context context) {
        super(context);
    }

    public RatioBannerAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division truncates: a width of 1080 gives 1080 * 500 / 1024 = 527.
        int height = width * 500 / 1024;
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
        // Re-sets the final size so it is exactly width by height after super has measured the
        // children.
        setMeasuredDimension(width, height);
    }
}
