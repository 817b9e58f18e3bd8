/*
 * Adds grouped, pinned section headers to a ListView. wrap turns a grouped adapter into a plain
 * one whose rows put the group header above the first item of each group. drawStickyHeader paints
 * the current group's header over the list's top edge, pushed up when the next group's header
 * arrives, and handleTouch turns taps on that painted header into callbacks. The draw pass stores
 * the header view, its position, id, offset and visibility, which handleTouch reads, so no touch
 * is recognized before a draw has painted the header. The list's own header views are skipped by
 * subtracting getHeaderViewsCount.
 */
package com.cyralin.eastfirst.common.view.widget.stickylistheaders;

import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 分组头吸顶的实现，供 StickyListHeadersListView 和 XStickyListHeadersView 共用：
 * 包装适配器（每组第一条之前放该组的头），在列表顶部绘制当前组的头（下一组的头靠近时被顶上去），
 * 并识别对顶部悬浮头的点击。
 */
class StickyHeaderHelper {

    /**
     * Receives header taps from both places; currentlySticky is true for the painted pinned header
     * and false for a header inside a row.
     */
    interface HeaderClickCallback {
        /** touchX 为点击位置的横坐标 */
        void onHeaderClick(View header, int itemPosition, long headerId, boolean currentlySticky, float touchX);
    }

    private final ListView mList;
    private final HeaderClickCallback mCallback;
    private StickyListHeadersAdapter mAdapter;
    private View mStickyHeader;
    /**
     * Long.MIN_VALUE together with a null view marks that no header has been fetched since the
     * last wrap.
     */
    private long mStickyHeaderId = Long.MIN_VALUE;
    /**
     * Adapter position of the first visible item, whose group the pinned header shows; reported on
     * a tap.
     */
    private int mStickyPosition = -1;
    /**
     * Zero or negative: how far the pinned header is pushed up by the next group's header.
     */
    private int mStickyOffset;
    /**
     * True only after a draw that actually painted the header; cleared at the start of each draw,
     * so a header that was not drawn cannot be tapped.
     */
    private boolean mStickyVisible;
    private boolean mHeaderTouched;

    StickyHeaderHelper(ListView list, HeaderClickCallback callback) {
        this.mList = list;
        this.mCallback = callback;
    }

    /**
     * Resets the cached header so the next draw fetches one from the new adapter. A null adapter
     * gives a null result and makes drawing return early.
     */
    BaseAdapter wrap(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        mStickyHeader = null;
        mStickyHeaderId = Long.MIN_VALUE;
        mStickyVisible = false;
        return adapter == null ? null : new WrapperAdapter(adapter);
    }

    StickyListHeadersAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * A position starts a group when it is the first item or when its header id differs from the
     * previous one; ids 1, 1, 2 give headers at positions 0 and 2.
     */
    private boolean hasOwnHeader(int position) {
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    /**
     * 在列表内容之上画出当前组的头
     */
    void drawStickyHeader(Canvas canvas) {
        mStickyVisible = false;
        // Nothing is drawn with no adapter, no items, or no laid-out rows.
        if (mAdapter == null || mAdapter.getCount() == 0 || mList.getChildCount() == 0) {
            return;
        }
        int headerCount = mList.getHeaderViewsCount();
        int first = mList.getFirstVisiblePosition();
        // Negative when one of the list's own header views is the first visible row; no pinned
        // header shows then.
        int position = first - headerCount;
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        long headerId = mAdapter.getHeaderId(position);
        // The previous header view is passed back for reuse, and a new one is fetched only when
        // the group changes, so scrolling within a group keeps the same view.
        if (mStickyHeader == null || headerId != mStickyHeaderId) {
            mStickyHeader = mAdapter.getHeaderView(position, mStickyHeader, mList);
            mStickyHeaderId = headerId;
        }
        mStickyPosition = position;
        // Measured at exactly the list's inner width and with unlimited height, so the header
        // chooses its own height.
        int width = mList.getWidth() - mList.getPaddingLeft() - mList.getPaddingRight();
        if (mStickyHeader.getLayoutParams() == null) {
            mStickyHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mStickyHeader.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = mStickyHeader.getMeasuredHeight();
        mStickyHeader.layout(0, 0, width, height);

        // 下一组的头靠近顶部时，悬浮的头往上移
        int offset = 0;
        // Starts at child 1 because child 0 belongs to the pinned group; the first later row that
        // begins a group decides the offset. With a header height of 40 and that row's top 25px
        // below the padding, offset is -15, so the header is drawn 15px higher and looks pushed by
        // the incoming one. Rows past the adapter's count, such as footers, end the search.
        for (int i = 1; i < mList.getChildCount(); i++) {
            int childPosition = first + i - headerCount;
            if (childPosition >= mAdapter.getCount()) {
                break;
            }
            if (hasOwnHeader(childPosition)) {
                int top = mList.getChildAt(i).getTop() - mList.getPaddingTop();
                if (top < height) {
                    offset = top - height;
                }
                break;
            }
        }
        mStickyOffset = offset;
        canvas.save();
        // Translating by the list padding plus the offset lines the header up with the content
        // area.
        canvas.translate(mList.getPaddingLeft(), mList.getPaddingTop() + offset);
        mStickyHeader.draw(canvas);
        canvas.restore();
        mStickyVisible = true;
    }

    /**
     * The hit area runs from the top padding down to the visible bottom of the pinned header,
     * which is its height plus the zero-or-negative offset.
     */
    private boolean inStickyHeader(MotionEvent ev) {
        return mStickyVisible && mStickyHeader != null
                && ev.getY() >= mList.getPaddingTop()
                && ev.getY() <= mList.getPaddingTop() + mStickyOffset + mStickyHeader.getHeight();
    }

    /**
     * 处理对悬浮头的点击，返回 true 表示事件已被消费
     */
    boolean handleTouch(MotionEvent ev) {
        // A press that starts on the pinned header is consumed along with its moves, so the list
        // underneath does not get them. The tap fires on release only if the finger is still on
        // the header. Cancel clears the state and reports whether the gesture had started on the
        // header.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHeaderTouched = inStickyHeader(ev);
                return mHeaderTouched;
            case MotionEvent.ACTION_MOVE:
                return mHeaderTouched;
            case MotionEvent.ACTION_UP:
                if (mHeaderTouched) {
                    mHeaderTouched = false;
                    if (inStickyHeader(ev) && mCallback != null) {
                        mCallback.onHeaderClick(mStickyHeader, mStickyPosition, mStickyHeaderId, true, ev.getX());
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                boolean touched = mHeaderTouched;
                mHeaderTouched = false;
                return touched;
            default:
                return false;
        }
    }

    /**
     * 条目外包一层，组内第一条在条目之前放上该组的头
     */
    private static class WrapperView extends LinearLayout {
        /**
         * Views currently held, passed back to the delegate as convert views when the wrapper is
         * reused.
         */
        View item;
        View header;

        WrapperView(android.content.Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        /**
         * Skips relayout when the same item and header come back. Otherwise each view is first
         * detached from any other parent, since a view can have only one parent, and the header is
         * re-added above the item.
         */
        void update(View newItem, View newHeader) {
            if (newItem == item && newHeader == header) {
                return;
            }
            removeAllViews();
            if (newHeader != null) {
                if (newHeader.getParent() instanceof ViewGroup) {
                    ((ViewGroup) newHeader.getParent()).removeView(newHeader);
                }
                addView(newHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            if (newItem.getParent() instanceof ViewGroup) {
                ((ViewGroup) newItem.getParent()).removeView(newItem);
            }
            addView(newItem, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            item = newItem;
            header = newHeader;
        }
    }

    /**
     * Forwards everything except getView to the delegate; observers register directly on the
     * delegate, so the delegate's change notifications reach the list.
     */
    private class WrapperAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter mDelegate;

        WrapperAdapter(StickyListHeadersAdapter delegate) {
            this.mDelegate = delegate;
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDelegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDelegate.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only if it is a WrapperView; its held item and header are
            // offered to the delegate.
            WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
                    : new WrapperView(parent.getContext());
            View item = mDelegate.getView(position, wrapper.item, wrapper);
            // Rows inside a group get no header, and update then drops any header the wrapper
            // held.
            View header = null;
            if (hasOwnHeader(position)) {
                header = mDelegate.getHeaderView(position, wrapper.header, wrapper);
                final long headerId = mDelegate.getHeaderId(position);
                final View clickedHeader = header;
                // A one-element array lets the touch listener store the last touch x for the click
                // listener; returning false lets the click still happen.
                final float[] touchX = new float[1];
                header.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchX[0] = event.getX();
                        return false;
                    }
                });
                header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallback != null) {
                            mCallback.onHeaderClick(clickedHeader, position, headerId, false, touchX[0]);
                        }
                    }
                });
            }
            wrapper.update(item, header);
            return wrapper;
        }
    }
}
