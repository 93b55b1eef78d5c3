/*
 * Shows every item of a ListAdapter side by side in one horizontally scrolling row. setAdapter
 * moves the data-set observer from the old adapter to the new one. Any change or invalidation then
 * rebuilds the whole row by asking the adapter for each view again.
 */
package com.cyvano.zhs.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

//横向滑动的列表
public class HorizontalListView extends HorizontalScrollView {
    /**
     * The scroll view's only child; it grows as wide as its items and fills this view's height.
     */
    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first keeps the old adapter's changes from rebuilding this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Each new adapter starts at the left edge, since the old offset may lie past the new
        // row's end.
        scrollTo(0, 0);
        fillRow();
    }

    // Lays out every row of the adapter side by side, left to right.
    private void fillRow() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        // convertView is null, so every rebuild creates a fresh view for each item and none are
        // recycled.
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row));
        }
    }
}
