/*
 * Hosts a list child and a refresh image behind it, and turns a downward drag at the list's top
 * into pull-to-refresh. Touches pass through onInterceptTouchEvent, then onTouchEvent, both gated
 * by canPull. Both paths feed setTargetOffsetTop, the only place currentOffsetTop changes; it
 * moves the child and the drawable by the same delta. setRefreshDrawable must be called before any
 * drag or setRefreshing, since both use the drawable directly.
 */
package fenrizo.com.android.tolbahady;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Wraps one child (the list). While enabled and the child is scrolled to its top, a downward drag
 * moves the child down and shows the refresh drawable in the gap above it. Released past
 * 64dp it starts the drawable and calls the listener; {@link #setRefreshing}(false) puts the
 * child back.
 */
public class PullRefreshLayout extends ViewGroup {

    // The content follows the finger at half its speed.
    private static final float DRAG_RATE = 0.5f;

    private ImageView refreshView;
    private RefreshDrawable refreshDrawable;
    private OnRefreshListener listener;
    private View target;
    /**
     * The release threshold in px; the child sits here while refreshing.
     */
    private int spinnerFinalOffset;
    /**
     * Minimum downward travel before a move counts as a drag.
     */
    private int touchSlop;
    /**
     * How far the child now sits below its laid-out place; onLayout reapplies it, so a relayout
     * keeps the pull.
     */
    private int currentOffsetTop;
    private float initialMotionY;
    private boolean beingDragged;
    /**
     * While true, canPull is false, so no new drag can start until setRefreshing(false).
     */
    private boolean refreshing;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64dp in px, e.g. 128 at density 2.
        spinnerFinalOffset = (int) (64 * context.getResources().getDisplayMetrics().density);
        // Added first, so the list (inflated after it) is drawn over it.
        refreshView = new ImageView(context);
        addView(refreshView);
    }

    public void setRefreshDrawable(RefreshDrawable drawable) {
        refreshDrawable = drawable;
        refreshView.setImageDrawable(drawable);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Jumps straight to the end offset with no animation: true parks the child at the threshold
     * and spins, false stops the drawable and then returns the child to 0.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            setTargetOffsetTop(spinnerFinalOffset);
            refreshDrawable.start();
        } else {
            refreshDrawable.stop();
            setTargetOffsetTop(0);
        }
    }

    /**
     * Takes the first child that is not refreshView and caches it, so a child swapped in later is
     * not picked up.
     */
    private View getTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != refreshView) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both children get the full padded size with EXACTLY, so the image area lies fully under
        // the list.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        refreshView.measure(width, height);
        if (getTarget() != null) {
            target.measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        refreshView.layout(left, top, right, bottom);
        if (getTarget() != null) {
            // The target is shifted by the current pull, so the gap above it stays open across
            // layouts.
            target.layout(left, top + currentOffsetTop, right, bottom + currentOffsetTop);
        }
    }

    private boolean canPull() {
        // A pull starts only while the list cannot scroll further up, i.e. it shows its top.
        return isEnabled() && !refreshing && getTarget() != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture to the list.
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the slop counts; upward moves never start a drag, so
                // the list still scrolls.
                if (ev.getY() - initialMotionY > touchSlop) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        // Once true, the child gets ACTION_CANCEL and later events come to onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when the child did not take the touch.
                initialMotionY = ev.getY();
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialMotionY;
                if (dy > touchSlop) {
                    beingDragged = true;
                }
                if (beingDragged) {
                    // Half the finger travel, floored at 0. Example: a 300px drag gives 150, so at
                    // density 2 (threshold 128) a release refreshes.
                    setTargetOffsetTop((int) (Math.max(dy, 0) * DRAG_RATE));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // The check is on the halved offset, so the finger must travel twice the
                    // threshold, e.g. 256px at density 2.
                    if (currentOffsetTop >= spinnerFinalOffset) {
                        setRefreshing(true);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setTargetOffsetTop(0);
                    }
                }
                return false;
        }
        // Other actions, such as a second pointer, are consumed.
        return true;
    }

    /** Moves the child to offset px below its place and tells the drawable. */
    private void setTargetOffsetTop(int offset) {
        // offsetTopAndBottom is relative, so only the change is applied, e.g. from 100 to 60 gives
        // -40.
        int delta = offset - currentOffsetTop;
        currentOffsetTop = offset;
        if (getTarget() != null) {
            target.offsetTopAndBottom(delta);
        }
        // The drawable gets the same delta, so its running offset tracks currentOffsetTop.
        refreshDrawable.offsetTopAndBottom(delta);
        // Clamped at 1, e.g. 64/128 gives 0.5 and 200/128 gives 1.
        refreshDrawable.setPercent(Math.min(1f, offset / (float) spinnerFinalOffset));
    }
}
