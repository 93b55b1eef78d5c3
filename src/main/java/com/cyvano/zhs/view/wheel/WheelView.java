/*
 * Vertical picker that draws adapter rows itself, treating the row between the middle lines as the
 * chosen item. Scroll state is a pixel position clamped to 0 through (count - 1) * itemHeight.
 * Drags move it directly, while flings and taps run a Scroller that computeScroll feeds back
 * through moveTo, and a finished scroll snaps to the nearest row. Rows are not child views: each
 * slot keeps one adapter view that is rebound, measured and drawn by hand.
 */
package com.cyvano.zhs.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

//竖直滚轮选择器: 中间一行是选中项
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private BaseAdapter adapter;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    /**
     * Seven slots: five visible rows plus one partly shown at each edge while scrolling.
     */
    private final View[] rows = new View[VISIBLE_ITEMS + 2];
    /**
     * Index under the middle lines, kept in step with position by moveTo and setCurrentItem.
     */
    private int currentItem;
    /** After a new adapter, the next setCurrentItem tells the listeners even for the same index. */
    private boolean adapterChanged;
    /** Scroll position in pixels: currentItem * itemHeight when the wheel rests. */
    private int position;
    private final int itemHeight;
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Forty dp in pixels; for example, at density 2.0 each row is 80 px, so the preferred
        // height is 400 px.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching stops any fling or snap, so the finger takes over from the current
                // position.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which raises position and brings
                // later items to the middle.
                moveTo(position + (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because position runs opposite to finger motion, and the
                // fling is bounded to 0 through maxPosition().
                scroller.fling(0, position, 0, (int) -velocityY, 0, 0, 0, maxPosition());
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on a row above or below the middle turns the wheel to that row.
                int rowsFromMiddle = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                // For example, with height 400 and 80 px rows, a tap at y 290 gives round(90 / 80)
                // = 1, so the next item is chosen; a tap on the middle row only re-snaps.
                scrollToItem(currentItem + rowsFromMiddle);
                return true;
            }
        });
    }

    public void setViewAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // Stopping the scroller keeps an old animation from moving the new adapter's position.
        scroller.forceFinished(true);
        for (int i = 0; i < rows.length; i++) {
            rows[i] = null;
        }
        currentItem = 0;
        position = 0;
        // Resetting to 0 sends no notification, so this flag makes the next setCurrentItem notify
        // even when it stays at 0.
        adapterChanged = true;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // For example, 12 with 10 items becomes 9, and -1 becomes 0.
        index = Math.max(0, Math.min(index, adapter.getCount() - 1));
        // This must happen before position is set, or the next computeScroll would overwrite the
        // jump.
        scroller.forceFinished(true);
        position = index * itemHeight;
        // notify is decided before the flag is cleared, so only the first call after
        // setViewAdapter reports an unchanged index.
        boolean notify = adapterChanged || index != currentItem;
        adapterChanged = false;
        int old = currentItem;
        currentItem = index;
        if (notify) {
            notifyChanged(old, index);
        }
        invalidate();
    }

    /**
     * Top offset of the last row, or 0 with no adapter or items; for example, 10 items of 80 px
     * give 720.
     */
    private int maxPosition() {
        return adapter == null ? 0 : Math.max(0, adapter.getCount() - 1) * itemHeight;
    }

    // Moves the wheel to a pixel position and tells the listeners when the middle row changes.
    private void moveTo(int newPosition) {
        position = Math.max(0, Math.min(newPosition, maxPosition()));
        // Rounds to the nearest row; with 80 px rows, position 119 gives item 1 and 120 gives item
        // 2.
        int item = (position + itemHeight / 2) / itemHeight;
        // Listeners are called each time the middle row changes, and a jump over several rows
        // reports only the old and new index.
        if (adapter != null && adapter.getCount() > 0 && item != currentItem) {
            int old = currentItem;
            currentItem = item;
            adapterChanged = false;
            notifyChanged(old, item);
        }
        invalidate();
    }

    private void scrollToItem(int index) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, adapter.getCount() - 1));
        // Animates from the current pixel position to the row's offset, and computeScroll reads
        // the steps back.
        scroller.startScroll(0, position, 0, index * itemHeight - position);
        invalidate();
    }

    private void notifyChanged(int oldValue, int newValue) {
        // Iterating a copy lets a listener add listeners during the callback.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A tap or fling has already started the scroller, so only a plain drag snaps here;
        // otherwise computeScroll snaps once the scroller ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            // A drag ends with the nearest row in the middle.
            scrollToItem(currentItem);
        }
        return handled;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrY());
            // A fling can stop between rows, so a finished scroll off a row boundary starts a
            // short snap to currentItem.
            if (scroller.isFinished() && position != currentItem * itemHeight) {
                scrollToItem(currentItem);
            }
        }
    }

    // The adapter's row for index, reusing the view kept in this slot.
    private View getRow(int index, int slot) {
        // The slot's earlier view is offered for rebinding, and a view left without layout params
        // gets wrap_content ones below.
        View row = adapter.getView(index, rows[slot], null);
        if (row.getLayoutParams() == null) {
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        rows[slot] = row;
        return row;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        // Without a set width the wheel is as wide as its widest row.
        int width = getSuggestedMinimumWidth();
        if (adapter != null && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < adapter.getCount(); i++) {
                // Slot 0 is borrowed to measure every row in turn, and onDraw rebinds it to its
                // own index before drawing.
                View row = getRow(i, 0);
                row.measure(unspecified, unspecified);
                width = Math.max(width, row.getMeasuredWidth());
            }
        }
        width = resolveSize(width, widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int middleTop = (getHeight() - itemHeight) / 2;
        if (adapter != null) {
            // Starts three rows above the row at position; for example, position 240 with 80 px
            // rows gives 3 - 2 - 1 = 0, so the slots cover items 0 to 6.
            int first = position / itemHeight - VISIBLE_ITEMS / 2 - 1;
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
            for (int slot = 0; slot < rows.length; slot++) {
                int index = first + slot;
                // Slots outside the adapter's range stay blank, which lets the first and last
                // items reach the middle.
                if (index < 0 || index >= adapter.getCount()) {
                    continue;
                }
                View row = getRow(index, slot);
                row.measure(widthSpec, heightSpec);
                // Rows are laid out at the origin and moved into place by translating the canvas,
                // since they are not children of this view.
                row.layout(0, 0, getWidth(), itemHeight);
                // For example, height 400, 80 px rows and position 240 give middleTop 160, so item
                // 3 draws at 160 and item 2 at 80.
                int top = middleTop + index * itemHeight - position;
                canvas.save();
                canvas.translate(0, top);
                row.draw(canvas);
                canvas.restore();
            }
        }
        // Lines above and below the chosen row.
        canvas.drawLine(0, middleTop, getWidth(), middleTop, linePaint);
        canvas.drawLine(0, middleTop + itemHeight, getWidth(), middleTop + itemHeight, linePaint);
    }
}
