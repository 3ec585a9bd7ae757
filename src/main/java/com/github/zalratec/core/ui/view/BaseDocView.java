package com.github.zalratec.core.ui.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.github.zalratec.core.util.DisplayState;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the adapter's views one page at a time, each filling this view. A drag moves the pages
 * across (DisplayState.horizontalMode) or down; released past a quarter of the page, or flung, it
 * goes on to the neighbouring page. Only the displayed page and its neighbours exist as views.
 */
public abstract class BaseDocView extends ViewGroup implements GestureDetector.OnGestureListener {
    /**
     * Only Viewing lets drags and flings move between pages; in the other modes the touches belong
     * to the page.
     */
    public enum Mode {
        Viewing, Selecting, Drawing
    }

    private static final int FLING_VELOCITY = 1000;

    /** Set by the reader before it turns the screen; nothing reads them. */
    public boolean rotatedToLandscape;
    public boolean rotatedToPortrait;

    protected Mode mMode = Mode.Viewing;
    private final GestureDetector mGestureDetector;
    /**
     * Maps a page index to its view. After a layout it holds only the displayed page and its
     * neighbours.
     */
    private final SparseArray<View> mChildViews = new SparseArray<>();
    /**
     * Views dropped from mChildViews, handed back to the adapter as convertView.
     */
    private final List<View> mRecycled = new ArrayList<>();
    private Adapter mAdapter;
    private int mCurrent;
    /**
     * Drag distance in pixels along the paging axis. A negative value pulls the next page in.
     */
    private int mOffset;
    /**
     * +1 after a fast fling toward the next page, -1 toward the previous one, otherwise 0. It is
     * reset on each down.
     */
    private int mFlingDirection;

    public BaseDocView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, this);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // Kept in step with the adapter for readers of DisplayState.
        DisplayState.pageCount = adapter.getCount();
        // Views of the old adapter are dropped with their bitmaps released.
        removeAllPages();
        requestLayout();
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public int getCurrent() {
        return mCurrent;
    }

    public int getDisplayedViewIndex() {
        return mCurrent;
    }

    public void setDisplayedViewIndex(int index) {
        // Without an adapter, or for an index out of range, the call is ignored and the current
        // page stays.
        if (mAdapter == null || index < 0 || index >= mAdapter.getCount()) {
            return;
        }
        // onPageMoved fires only on a real change, but the offset is cleared either way so a
        // half-done drag does not carry over.
        boolean moved = index != mCurrent;
        mCurrent = index;
        mOffset = 0;
        if (moved) {
            onPageMoved(index);
        }
        requestLayout();
    }

    /**
     * Null until a layout has created the view of the displayed page.
     */
    public View getDisplayedView() {
        return mChildViews.get(mCurrent);
    }

    /** Renders the displayed page again. */
    public void refreshCurrentPage() {
        View v = getDisplayedView();
        if (v instanceof MuPdfPageView) {
            ((MuPdfPageView) v).redraw();
        }
    }

    /** Redraws the overlays (search hits) of every page view. */
    public void refreshPages() {
        for (int i = 0; i < mChildViews.size(); i++) {
            mChildViews.valueAt(i).invalidate();
        }
    }

    public void release() {
        removeAllPages();
        mRecycled.clear();
        mAdapter = null;
    }

    private void removeAllPages() {
        for (int i = 0; i < mChildViews.size(); i++) {
            View v = mChildViews.valueAt(i);
            if (v instanceof MuPdfPageView) {
                ((MuPdfPageView) v).releaseBitmap();
            }
        }
        mChildViews.clear();
        // Removing in layout does not request a new layout; setAdapter requests one itself.
        removeAllViewsInLayout();
    }

    /** The displayed page changed to index. */
    protected void onPageMoved(int index) {
    }

    /** A tap that hit nothing on the page. */
    protected void onTapMainArea() {
    }

    /** The pages are being dragged. */
    protected void onDocMoved() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            // Every page is measured exactly to this view's size, so each one fills it.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mAdapter == null) {
            return;
        }
        int w = r - l;
        int h = b - t;
        // Drop the views that are no longer next to the displayed page.
        for (int i = mChildViews.size() - 1; i >= 0; i--) {
            int page = mChildViews.keyAt(i);
            if (Math.abs(page - mCurrent) > 1) {
                View v = mChildViews.valueAt(i);
                removeViewInLayout(v);
                mChildViews.removeAt(i);
                // The recycled view keeps its bitmap; setPage releases it when the view is given
                // another page.
                mRecycled.add(v);
            }
        }
        boolean horizontal = DisplayState.horizontalMode;
        // Only the pages current-1 to current+1 are laid out, skipping those outside the adapter's
        // range.
        for (int page = mCurrent - 1; page <= mCurrent + 1; page++) {
            if (page < 0 || page >= mAdapter.getCount()) {
                continue;
            }
            View v = mChildViews.get(page);
            if (v == null) {
                // Takes the oldest recycled view, or null so that the adapter creates one.
                v = mAdapter.getView(page, mRecycled.isEmpty() ? null : mRecycled.remove(0), this);
                mChildViews.put(page, v);
                // preventRequestLayout is true, so adding a view from inside onLayout does not
                // start another layout.
                addViewInLayout(v, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
                // New views are measured here, because onMeasure ran before they existed.
                v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
            // Example: w = 1080, mOffset = -200 puts the current page at x = -200, the next at 880
            // and the previous at -1280.
            int shift = (page - mCurrent) * (horizontal ? w : h) + mOffset;
            if (horizontal) {
                v.layout(shift, 0, shift + w, h);
            } else {
                v.layout(0, shift, w, shift + h);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so that onFling sets mFlingDirection before settle reads it on
        // ACTION_UP.
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            settle();
        }
        // The event is always consumed, so the rest of the gesture keeps arriving here.
        return true;
    }

    /** After a drag: go on to the neighbouring page or spring back. */
    private void settle() {
        int extent = DisplayState.horizontalMode ? getWidth() : getHeight();
        int target = mCurrent;
        // Example: with an extent of 1080 the threshold is 270. A release at -300 goes to the next
        // page; one at -100 does so only after a fling toward it.
        if (mOffset < -extent / 4 || (mOffset < 0 && mFlingDirection > 0)) {
            target = mCurrent + 1;
        } else if (mOffset > extent / 4 || (mOffset > 0 && mFlingDirection < 0)) {
            target = mCurrent - 1;
        }
        mFlingDirection = 0;
        mOffset = 0;
        // At the first or last page, or without an adapter, the pages spring back.
        if (target != mCurrent && target >= 0 && mAdapter != null && target < mAdapter.getCount()) {
            setDisplayedViewIndex(target);
        } else {
            requestLayout();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mFlingDirection = 0;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The base view ignores taps; MuPdfDocView handles them.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // In Selecting and Drawing the pages stay where they are.
        if (mMode != Mode.Viewing || mAdapter == null) {
            return false;
        }
        // GestureDetector gives the previous position minus the new one, hence the subtraction: a
        // drag to the left gives a negative offset.
        mOffset -= (int) (DisplayState.horizontalMode ? distanceX : distanceY);
        // No dragging past the first or the last page.
        if ((mCurrent == 0 && mOffset > 0) || (mCurrent == mAdapter.getCount() - 1 && mOffset < 0)) {
            mOffset = 0;
        }
        onDocMoved();
        requestLayout();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mMode != Mode.Viewing) {
            return false;
        }
        float v = DisplayState.horizontalMode ? velocityX : velocityY;
        // Slower flings leave the direction at 0, so only the quarter-page rule decides. The
        // velocity is in pixels per second.
        if (Math.abs(v) > FLING_VELOCITY) {
            // A negative velocity (finger moving left or up) heads for the next page.
            mFlingDirection = v < 0 ? 1 : -1;
        }
        return true;
    }
}
