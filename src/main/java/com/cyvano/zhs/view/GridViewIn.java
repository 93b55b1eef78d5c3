package com.cyvano.zhs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

//放在ScrollView或ListView里的GridView, 显示全部条目
public class GridViewIn extends GridView {

    public GridViewIn(Context context) {
        super(context);
    }

    public GridViewIn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As tall as all rows together; the view around it does the scrolling.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
