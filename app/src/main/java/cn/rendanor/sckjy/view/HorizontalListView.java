/*
 * Scrolls by keeping a pending offset, mNextX, next to the laid-out one, mCurrentX; touches,
 * flings and move() change only the pending one and request a layout. Each onLayout turns the
 * difference into dx. It drops children that dx pushes fully off either side, adds items on the
 * right and then the left to fill gaps, and places the children from mDisplayOffset. During a
 * fling, onLayout keeps posting another layout until the Scroller stops. Views leaving the screen
 * go into one queue per adapter view type and are handed back to getView as convertView.
 */
package cn.rendanor.sckjy.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * 横向 ListView
 * Lays out the adapter's views from left to right and scrolls them sideways by touch, by fling
 * and by move(dx). Only the views on screen exist; views scrolled away are reused.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /** Scroll offset of what is shown now, and of what the next layout shows. */
    private int mCurrentX;
    private int mNextX;
    /** Largest scroll offset, known once the last item has been laid out. */
    private int mMaxX = Integer.MAX_VALUE;
    /** Adapter position of child 0, and its left edge (0 or less). */
    private int mLeftIndex;
    private int mDisplayOffset;
    /**
     * Indexed by getItemViewType, so setAdapter must create one queue per view type before any
     * view is recycled or obtained.
     */
    private final List<ArrayDeque<View>> mRecycled = new ArrayList<>();
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    private OnScrollStateChangedListener mScrollStateListener;
    private OnScrollStateChangedListener.ScrollState mScrollState =
            OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    /**
     * Keeps the view in step with the adapter; reaching the view's state, it expects an adapter to
     * be set.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Rebuilt from the same first item; a list that got shorter starts over.
            recycleAll();
            // For example, with 10 items, child 0 at position 8 and the list cut to 5, nothing
            // from position 8 exists any more, so the scroll state goes back to 0.
            if (mLeftIndex >= mAdapter.getCount()) {
                reset();
            }
            // The items may now differ in width or number, so the end is unknown until fillRight
            // reaches the last item again.
            mMaxX = Integer.MAX_VALUE;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Only the scroll state goes back to the start here; the children themselves are left
            // in place.
            reset();
            requestLayout();
        }
    };

    /**
     * Posted from onLayout while a fling runs, so each frame lays out again at the Scroller's next
     * position.
     */
    private final Runnable mFlingStep = this::requestLayout;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling; returning true lets the detector go on to report
                // scroll and fling events.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The sideways drag is this view's, not the enclosing scroll view's.
                getParent().requestDisallowInterceptTouchEvent(true);
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                // distanceX is the previous x minus the current x, so dragging the finger left
                // gives a positive value, a larger offset and later items coming into view.
                mNextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a rightward swipe means a smaller offset; the bounds
                // are 0 to mMaxX, which stays Integer.MAX_VALUE until the end has been seen.
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // Child i sits at adapter position mLeftIndex + i: with mLeftIndex 3, a
                        // tap on child 2 clicks position 5.
                        int position = mLeftIndex + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        break;
                    }
                }
                return true;
            }
        });
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mScrollStateListener = listener;
    }

    /**
     * Scrolls by dx pixels. At the end of the list the next move starts over from the first item.
     * Reports no scroll state: only the user's touches do.
     */
    public void move(int dx) {
        // Children are recycled before reset because reset clears only the scroll state. Without
        // that, the old children would stay under the restarted positions.
        if (mMaxX != Integer.MAX_VALUE && mNextX >= mMaxX) {
            recycleAll();
            reset();
        } else {
            mNextX += dx;
        }
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Stops the old adapter's changes from reaching this view.
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        // The old adapter's views are of no use to the new one.
        removeAllViewsInLayout();
        mRecycled.clear();
        // Queues are sized after the new adapter, so all types from 0 to getViewTypeCount() - 1
        // have one.
        for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
            mRecycled.add(new ArrayDeque<>());
        }
        reset();
        requestLayout();
    }

    /**
     * Selection is not supported.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Selection is not supported.
     */
    @Override
    public void setSelection(int position) {
    }

    /**
     * Zeros the scroll and position state and stops any fling, but leaves the children as they
     * are.
     */
    private void reset() {
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mLeftIndex = 0;
        mDisplayOffset = 0;
        mScroller.forceFinished(true);
    }

    private void recycleAll() {
        while (getChildCount() > 0) {
            recycleAndRemove(0);
        }
    }

    private void recycleAndRemove(int childIndex) {
        // The view type is looked up with mLeftIndex still naming child 0's position. This is why
        // removeHiddenItems advances mLeftIndex only after removing.
        recycle(mLeftIndex + childIndex, getChildAt(childIndex));
        removeViewInLayout(getChildAt(childIndex));
    }

    private void recycle(int position, View view) {
        int type = mAdapter.getItemViewType(position);
        // A negative type, such as AdapterView.ITEM_VIEW_TYPE_IGNORE, is never pooled, and
        // obtainView never asks a pool for one.
        if (type >= 0) {
            mRecycled.get(type).offer(view);
        }
    }

    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        // poll gives null on an empty queue, so the adapter then creates a new view.
        View convertView = type >= 0 ? mRecycled.get(type).poll() : null;
        return mAdapter.getView(position, convertView, this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lends position 0's view, measures it and returns it to the pool for the next layout to
        // reuse. For example, AT_MOST 300 with an item 420 tall gives 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // wrap_content height: as tall as the first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && mAdapter != null && mAdapter.getCount() > 0) {
            View first = obtainView(0);
            // measureItem reads the layout params, so a freshly inflated view without them gets
            // the defaults first.
            if (first.getLayoutParams() == null) {
                first.setLayoutParams(generateDefaultLayoutParams());
            }
            measureItem(first, MeasureSpec.getSize(heightMeasureSpec));
            int height = first.getMeasuredHeight();
            recycle(0, first);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    private void measureItem(View child, int maxHeight) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // A fixed width is exact; match_parent takes this view's current width, which is 0 before
        // its first layout; wrap_content is unspecified, so the item picks its own width.
        int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : lp.width == ViewGroup.LayoutParams.MATCH_PARENT
                ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Heights follow the same pattern, with maxHeight as the exact size for match_parent and
        // the upper limit for wrap_content.
        int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : lp.height == ViewGroup.LayoutParams.MATCH_PARENT
                ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            // During a fling, the Scroller's position replaces whatever offset was pending.
            mNextX = mScroller.getCurrX();
        }
        // Clamps to 0 to mMaxX; while mMaxX is unknown, only the lower bound bites.
        mNextX = Math.max(0, Math.min(mNextX, mMaxX));
        // A negative dx moves content left: with mCurrentX 100 and mNextX 130, dx is -30.
        int dx = mCurrentX - mNextX;
        removeHiddenItems(dx);
        fillRight(dx);
        // fillRight may have just found the end. With mNextX 130 and a new mMaxX of 120, dx goes
        // from -30 to -20 and mNextX becomes 120.
        if (mNextX > mMaxX) {
            // The end came into view in this step: stop at it.
            dx += mNextX - mMaxX;
            mNextX = mMaxX;
        }
        fillLeft(dx);
        // The fills and removals kept mDisplayOffset in pre-scroll terms; adding dx now moves it
        // to where child 0's left edge ends up.
        mDisplayOffset += dx;
        int childLeft = mDisplayOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit edge to edge from the top, at their measured sizes.
            child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
        mCurrentX = mNextX;
        // Layout goes on while the fling runs and the end is not hit. Otherwise the Scroller is
        // stopped, and only a fling, never a drag, is reported idle here.
        if (!mScroller.isFinished() && mNextX != mMaxX) {
            post(mFlingStep);
        } else {
            mScroller.forceFinished(true);
            if (mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            }
        }
    }

    /**
     * Removes the children that dx moves off either side.
     */
    private void removeHiddenItems(int dx) {
        // Child 0 is gone once its right edge after dx is at 0 or less. Adding its width keeps
        // mDisplayOffset at the left edge of the new child 0.
        while (getChildCount() > 0 && getChildAt(0).getRight() + dx <= 0) {
            mDisplayOffset += getChildAt(0).getMeasuredWidth();
            recycleAndRemove(0);
            mLeftIndex++;
        }
        // Removing on the right leaves mLeftIndex as it is, since child 0 does not change.
        while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() + dx >= getWidth()) {
            recycleAndRemove(getChildCount() - 1);
        }
    }

    /**
     * Adds items on the right until the view is full or the adapter has no more.
     */
    private void fillRight(int dx) {
        // rightEdge is the right end of the last child before dx is applied.
        int rightEdge = mDisplayOffset;
        for (int i = 0; i < getChildCount(); i++) {
            rightEdge += getChildAt(i).getMeasuredWidth();
        }
        int position = mLeftIndex + getChildCount();
        while (rightEdge + dx < getWidth() && position < mAdapter.getCount()) {
            View child = addItem(position, -1);
            rightEdge += child.getMeasuredWidth();
            if (position == mAdapter.getCount() - 1) {
                // The content's end in scroll terms is mCurrentX + rightEdge. For example,
                // mCurrentX 200, rightEdge 900 and width 720 give a mMaxX of 380. A list narrower
                // than the view gives 0.
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            position++;
        }
    }

    /**
     * Adds items on the left until the view is full or the first item is in.
     */
    private void fillLeft(int dx) {
        // Fills only while a gap remains at the left after dx and earlier items exist; each added
        // width moves mDisplayOffset further left.
        while (mDisplayOffset + dx > 0 && mLeftIndex > 0) {
            mLeftIndex--;
            View child = addItem(mLeftIndex, 0);
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private View addItem(int position, int index) {
        View child = obtainView(position);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        // Index -1 appends and 0 prepends. Adding "in layout" avoids requesting another layout
        // from inside onLayout.
        addViewInLayout(child, index, lp, true);
        measureItem(child, getHeight());
        return child;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGesture.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // A fling has already started in onTouchEvent on ACTION_UP, so the Scroller is running and
        // the state stays as fling.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            // Let go without a fling (a fling goes idle when it stops, in onLayout).
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
        // Every event is consumed here, so children never get touches directly; taps reach items
        // only through onSingleTapUp's performItemClick.
        return true;
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        // Repeated states, such as each onScroll during one drag, reach the listener once.
        if (state != mScrollState) {
            mScrollState = state;
            if (mScrollStateListener != null) {
                mScrollStateListener.onScrollStateChanged(state);
            }
        }
    }

    /**
     * 滚动状态监听
     */
    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }
}
