/*
 * Sizes the image view so its height is always two thirds of its measured width, ignoring the
 * height the parent requests.
 */
package com.velmeria.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class Ration2to3ImageView extends AppCompatImageView {

    public Ration2to3ImageView(Context context) {
        super(context);
    }


    public Ration2to3ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Ration2to3ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division truncates: width 900 gives 600, and width 100 gives 66.
        int height = width * 2 / 3;
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
        // Overrides whatever size super.onMeasure chose, so the drawable's own dimensions cannot
        // change the ratio.
        setMeasuredDimension(width, height);
    }
}
