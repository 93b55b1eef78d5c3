// Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh.library):
// a vertical layout holding the refreshable view and, below it, a loading row. When the view shows
// its end and the user drags further up, the row shows the pull label, then the release label once
// dragged far enough; letting go there shows the refreshing label and calls onRefresh, and
// onRefreshComplete() hides the row again. It pulls from the end only.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView loadingRow;
    private final Labels labels = new Labels();
    private final int touchSlop;
    private final int releaseDistance;
    private Mode mode = Mode.PULL_FROM_END;
    private OnRefreshListener<T> onRefreshListener;
    private boolean pulling;
    private boolean refreshing;
    private float lastY;
    private float pulled;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        loadingRow = new TextView(context);
        loadingRow.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        loadingRow.setPadding(padding, padding, padding, padding);
        loadingRow.setVisibility(GONE);
        addView(loadingRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its last row in full. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return labels;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        loadingRow.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return startsPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            // Reached when no child took the touch: keep following it while a pull may start.
            return startsPull(ev) || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && canPull());
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pulled += lastY - ev.getY();
                lastY = ev.getY();
                loadingRow.setText(pulled >= releaseDistance ? labels.release : labels.pull);
                break;
            case MotionEvent.ACTION_UP:
                pulling = false;
                if (pulled >= releaseDistance) {
                    refreshing = true;
                    loadingRow.setText(labels.refreshing);
                    onRefreshListener.onRefresh(this);
                } else {
                    loadingRow.setVisibility(GONE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                loadingRow.setVisibility(GONE);
                break;
        }
        return true;
    }

    private boolean canPull() {
        return mode == Mode.PULL_FROM_END && onRefreshListener != null && !refreshing && isReadyForPullEnd();
    }

    /** Follows a drag until it goes up past the touch slop at the end, where the pull begins. */
    private boolean startsPull(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling
                && lastY - ev.getY() > touchSlop && canPull()) {
            pulling = true;
            pulled = 0;
            lastY = ev.getY();
            loadingRow.setText(labels.pull);
            loadingRow.setVisibility(VISIBLE);
        }
        return pulling;
    }

    private class Labels implements ILoadingLayout {
        CharSequence pull = "上拉加载...";
        CharSequence release = "松开加载...";
        CharSequence refreshing = "正在加载...";

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            pull = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            refreshing = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            release = releaseLabel;
        }
    }
}
