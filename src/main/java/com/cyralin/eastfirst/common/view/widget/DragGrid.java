/*
 * Reorders the items of a grid by long-press drag. On each touch-down, onInterceptTouchEvent
 * records the point and installs a long-click listener. A long click snapshots the item into a
 * bitmap and shows it in a floating WindowManager window (startDrag). While that window exists,
 * onTouchEvent moves it with the finger (onDrag), and OnMove slides the items between the dragged
 * and target cells; the end of the target's animation swaps the entries in the adapter. On up or
 * cancel the window is removed, PageHolder.page is re-aligned from the first and last positions of
 * the gesture, and the adapter refreshes.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.common.domain.model.PageHolder;
import com.cyralin.eastfirst.common.presentation.adapter.UserChannelAdapter;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

public class DragGrid extends GridView {
	private MainActivity mActivity;
	/**
	 * Touch coordinates relative to this view from the latest ACTION_DOWN; windowX and windowY
	 * give the grab offset inside the item at long press.
	 */
	public int downX;
	public int downY;
	public int windowX;
	public int windowY;
	/**
	 * 用于拖拽的View
	 */
	private View dragImageView = null;

	/**
	 * 被拖拽的项，其实就是普通的itemView
	 */
	private ViewGroup dragItemView = null;

	/**
	 * 按下的点到所在item的左边界的距离
	 */
	private int win_view_x;

	/**
	 * 按下的点到所在item的上边界的距离
	 */
	private int win_view_y;

	// 手指拖动项原始在屏幕上的  心  位置
	int dragOffsetX;
	// 手指拖动项原始在屏幕上的  心  位置
	int dragOffsetY;
	/**
	 * HOLDER的View的高、宽
	 */
	private int itemHeight;
	private int itemWidth;
	/**
	 * itemTotalCount, nRows and Remainder are recomputed at every long press from getCount() and
	 * nColumns.
	 */
	private int itemTotalCount;
	/**
	 * 屏幕管理者
	 */
	private WindowManager windowManager = null;

	/**
	 * 窗口的管理者的布局参数
	 */
	private WindowManager.LayoutParams windowParams = null;
	/**
	 * 默认3列
	 */
	private int nColumns = 3;
	/**
	 * 行数
	 */
	private int nRows;
	/**
	 * 余数
	 */
	private int Remainder;
	/**
	 * 是否正在移动
	 */
	private boolean isMoving = false;

	/**
	 * 拖拽放大倍数
	 */
	private double dragScale = 1.15;

	/*
	 * 左右间隔距离 上下间隔距离
	 */
	private int mHorizontalSpacing = 15;
	private int mVerticalSpacing = 15;
	/**
	 * Position of the neighbour being animated in the current OnMove loop pass.
	 */
	private int holdPosition;

	private boolean isSwitching = false;
	/**
	 * startPosition 拖拽项当前在队列中的位置
	 * dragPosition 拖拽项原始在队列中的位置（点下去的位置） dropPosition 释放后在队列中的位置
	 */
	private int startPosition;
	public int dragPosition;
	private int dropPosition;
	/**
	 * start drop 拖动成功时获得的数据
	 */
	private int start = -1, drop = -1;

	/**
	 * toString() of the animation run on the target cell; onAnimationEnd matches it so the swap
	 * runs once per batch of animations.
	 */
	private String LastAnimationID;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DragGrid(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		// Converts the spacing fields from dp to pixels in place, so each extra call to init would
		// convert the already-converted value again.
		mHorizontalSpacing = AppUtils.dp2px(mHorizontalSpacing);
		mVerticalSpacing = AppUtils.dp2px(mVerticalSpacing);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			windowX = (int) ev.getX();
			windowY = (int) ev.getY();
			// The long-click listener is replaced on every touch-down so it captures this event's
			// coordinates; the missing break only falls into an empty default.
			setLongPressDragListener(ev);

		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 主调函数
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a floating image no drag is active, so the grid behaves normally.
		if (dragImageView == null || dragPosition == AdapterView.INVALID_POSITION)
			return super.onTouchEvent(ev);

		super.onTouchEvent(ev);
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			downX = (int) ev.getX();
			windowX = (int) ev.getX();
			downY = (int) ev.getY();
			windowY = (int) ev.getY();

			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates are passed because the floating window is placed in screen
			// space.
			onDrag(x, y, (int) ev.getRawX(), (int) ev.getRawY());

			// isMoving is true while slide animations run, so a new shift starts only after the
			// previous one has been applied.
			if (!isMoving)
				OnMove(x, y);

			if (pointToPosition(x, y) != INVALID_POSITION) {
			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// The floating image is removed before onDrop so it is gone even if the adapter
			// refresh below fails.
			stopDrag();
			onDrop(x, y);
			/* 处理不继续下层的Touch事件 */
			requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 拖动执行
	 * 
	 * @param x
	 * @param y
	 */
	private void onDrag(int x, int y, int rawx, int rawy) {

		int dragp = pointToPosition(x, y);
		System.out.println("dragp=" + dragp);
		if (dragImageView != null) {
			windowParams.alpha = 0.6f; // 透明度

			// Keeps the finger at the same spot of the image: raw touch (500, 800) with grab
			// offset (40, 30) puts the image's top-left at (460, 770).
			windowParams.x = rawx - win_view_x;
			windowParams.y = rawy - win_view_y;

			windowManager.updateViewLayout(dragImageView, windowParams);
		}
	}

	/**
	 * 拖动释放
	 * 
	 * @param x
	 * @param y
	 */
	private void onDrop(int x, int y) {
		dropPosition = pointToPosition(x, y);

		// The adapter must be a UserChannelAdapter, or this cast throws.
		UserChannelAdapter adapter = (UserChannelAdapter) getAdapter();

		// start holds the first position of the gesture and drop the last. start and drop are
		// reset so the next gesture records afresh.
		if (start != -1) {
			switchSelected(start, drop);
		}

		start = -1;
		drop = -1;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 重新统计页码
	 * */
	private void switchSelected(int start, int drop) {
		// Keeps PageHolder.page on the same channel after an item moves from start to drop. With
		// page 3, start 1 and drop 4, an item ahead of it moved behind it, so page becomes 2. With
		// page 2, start 5 and drop 1, page becomes 3. If the current channel itself moved (start
		// == page), page becomes drop.
		if (start < PageHolder.page && drop >= PageHolder.page) {
			PageHolder.page--;
		} else if (start == PageHolder.page && drop < PageHolder.page) {
			PageHolder.page = PageHolder.page + drop - start;
		} else if (start > PageHolder.page && drop <= PageHolder.page) {
			PageHolder.page++;
		} else if (start == PageHolder.page && drop > PageHolder.page) {
			PageHolder.page = PageHolder.page + drop - start;
		}
	}

	/**
	 * 设置长按开始拖拽的监听
	 */
	public void setLongPressDragListener(final MotionEvent ev) {
		// Copied into finals so the listener, which runs later, still sees this touch-down's
		// coordinates.
		final float evX = ev.getX();
		final float evY = ev.getY();
		final float evRawX = ev.getRawX();
		final float evRawY = ev.getRawY();

		setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
				((UserChannelAdapter) getAdapter()).notifyItemLongClick(position);
				boolean isDrag = false;

				int x = (int) evX;
				int y = (int) evY;
				startPosition = position;
				dragPosition = position;

				// 第一项不能拖动
				if (startPosition <=0) {
					return false;
				}

				// With this feature on, position 1 is locked as well as position 0.
				if(ApiUrls.brandFeatureEnabled && startPosition<=1){
					return false;
				}

				// The returned instance is not used; only the static isAreaConfigured() is read
				// next.
				ChannelManager.getInstance(mActivity);
				int fixedChannelCount = 0;
				if (ChannelManager.isAreaConfigured() && mGetStartCannotInsert != null) {
					fixedChannelCount = mGetStartCannotInsert.getFixedChannelCount();
				}
				// Positions 0 through fixedChannelCount are locked: with a count of 2, positions
				// 0, 1 and 2 cannot be dragged.
				if (startPosition <= fixedChannelCount) {
					return false;
				}

				// Child views are indexed from the first visible item, so the adapter position is
				// shifted by getFirstVisiblePosition().
				ViewGroup item = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
				TextView item_Textview = (TextView) item.findViewById(R.id.text_item);
				item_Textview.setEnabled(false);

				itemHeight = item.getHeight();
				itemWidth = item.getWidth();
				/*给行数和余数赋值*/
				itemTotalCount = getCount();
				// Ceiling division: 10 items in 3 columns give 3 rows with remainder 1, so 4 rows.
				nRows = itemTotalCount / nColumns;
				Remainder = itemTotalCount % nColumns;
				if (Remainder != 0) {
					nRows = nRows + 1;
				}

				if (dragPosition != AdapterView.INVALID_POSITION) {
					// Offset of the touch inside the item, so the floating image keeps the grab
					// point under the finger.
					win_view_x = windowX - item.getLeft();
					win_view_y = windowY - item.getTop();
					dragOffsetX = (int) (evRawX - x);
					dragOffsetY = (int) (evRawY - y);
					dragItemView = item;
					// Dropping the old cache before enabling it forces a fresh snapshot of the
					// item's current look.
					item.destroyDrawingCache();
					item.setDrawingCacheEnabled(true);

					// 隐藏拖动holder
					hideDropItem();

					// The bitmap is copied so it stays usable after the item's drawing cache
					// changes.
					Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
					startDrag(bm, (int) evRawX, (int) evRawY);
					isDrag = true;
					isMoving = false;

					// Stops parent views from taking over the gesture while the item is dragged.
					requestDisallowInterceptTouchEvent(true);
				} else {
					return isDrag;
				}

				// Consuming the long click keeps the grid from treating it as an item click.
				return true;

			}
		});
	}

	/**
	 * 
	 * 准备拖动，初始化拖动项图像
	 * 
	 * @param bm
	 * @param x
	 * @param y
	 */
	public void startDrag(Bitmap bm, int x, int y) {

		// Removes any earlier floating image first, so at most one drag window exists.
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;

		windowParams.x = x - win_view_x;
		windowParams.y = y - win_view_y;

		// Scaled by dragScale: a 200×100 item gives a 230×115 window.
		windowParams.width = (int) (dragScale * bm.getWidth()); //rect x放大倍数
		windowParams.height = (int) (dragScale * bm.getHeight()); //rect y放大倍数
		// FLAG_NOT_TOUCHABLE lets touches pass through the floating image to the grid, which keeps
		// receiving the move events.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT; //半透明

		windowParams.windowAnimations = 0; //出场入场动画 0关闭

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		// windowManager and dragImageView are set here; onDrag and stopDrag use them only when
		// dragImageView is non-null.
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragImageView = iv;

	}

	/**
	 * 停止拖动，删除拖动项图像
	 */
	private void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the floating window so it does not stay on screen after the grid leaves the
		// window.
		stopDrag();
		super.onDetachedFromWindow();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge size makes the grid measure every row at full height. The
		// shift by 2 keeps the value clear of the two mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	private void hideDropItem() {
		((UserChannelAdapter) getAdapter()).setShowDropItem(false);
	}

	public Animation getMoveAnimation(float toXDelta, float toYDelta) {
		// Deltas are fractions of the item's own size; fill-after holds the item at its shifted
		// place until the adapter redraws.
		TranslateAnimation translateX = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				toXDelta, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, toYDelta);
		translateX.setFillAfter(true);
		translateX.setDuration(300); // 动画的执行时间
		return translateX;
	}

	/**
	 * 当移动到目标位置时执行
	 * 
	 * @param x
	 * @param y
	 */
	public void OnMove(int x, int y) {
		int fixedChannelCount = 0;
		// 点当前的item
		int moveDropPosition = pointToPosition(x, y);
		// 可编辑部分的item点的位数减移
		if (ApiUrls.brandFeatureEnabled) {
			fixedChannelCount = 1;
		}
		ChannelManager.getInstance(mActivity);
		if (ChannelManager.isAreaConfigured() && mGetStartCannotInsert != null) {
			fixedChannelCount = mGetStartCannotInsert.getFixedChannelCount();
		}
		// Ignores targets in the locked range, points outside any item, and the cell already being
		// dragged.
		if (moveDropPosition <= fixedChannelCount || moveDropPosition == -1 || moveDropPosition == dragPosition)
			return;
		dropPosition = moveDropPosition;
		if (dragPosition != startPosition)
			dragPosition = startPosition;
		// MoveDistance is signed: positive when moving toward later positions, negative toward
		// earlier ones.
		if (dragPosition == startPosition || dragPosition != dropPosition) {
			int MoveDistance = dropPosition - dragPosition;
			if (MoveDistance != 0) {
				int moveCount = Math.abs(MoveDistance);
				if (moveDropPosition == dragPosition)
					return;

				// The dragged cell is hidden while its neighbours slide over its place.
				ViewGroup moveItem = (ViewGroup) getChildAt(dragPosition);
				moveItem.setVisibility(INVISIBLE);

				// One cell step in item sizes: with 45 px spacing and a 300 px item width,
				// X_offset is 1.15.
				float X_offset = (float) mHorizontalSpacing / itemWidth + 1;
				float Y_offset = (float) mVerticalSpacing / itemHeight + 1;
				float rawX = 0, rawY = 0;
				Log.d("x_vlaue", "x_vlaue = " + X_offset);

				for (int i = 0; i < moveCount; i++) {
					// When moving forward, each item after the drag position shifts back one cell.
					// An item with holdPosition % 4 == 0 instead goes up one row and right three
					// cells.
					if (MoveDistance > 0) {
						// down
						holdPosition = dragPosition + i + 1;

						if ((dragPosition / nColumns) == (holdPosition / nColumns)) {
							rawX = -X_offset;
							rawY = 0;
						} else {
							if (holdPosition % 4 == 0) {
								rawX = 3 * X_offset;
								rawY = -Y_offset;
							} else {
								rawX = -X_offset;
								rawY = 0;
							}
						}
					} else {

						// When moving backward, each item before the drag position shifts forward
						// one cell. An item with (holdPosition + 1) % 4 == 0 instead goes down one
						// row and left three cells.
						holdPosition = dragPosition - i - 1;
						if ((dragPosition / nColumns) == (holdPosition / nColumns)) {
							rawX = X_offset;
							rawY = 0;
						} else {
							if ((holdPosition + 1) % 4 == 0) {
								rawX = -3 * X_offset;
								rawY = Y_offset;
							} else {
								rawX = X_offset;
								rawY = 0;
							}
						}
					}

					// 旧item前移
					ViewGroup moveView = (ViewGroup) getChildAt(holdPosition);

					Animation moveAnimation = getMoveAnimation(rawX, rawY);
					moveView.startAnimation(moveAnimation);

					// Only the animation of the item at the target position is recorded as the one
					// that commits the swap.
					if (holdPosition == moveDropPosition) {
						LastAnimationID = moveAnimation.toString();
					}
					moveAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							isMoving = true;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (animation.toString().equalsIgnoreCase(LastAnimationID)) {
								System.out.println("animation123");
								((UserChannelAdapter) getAdapter()).exchange(startPosition, dropPosition);
								if (start == -1) {
									start = startPosition;
								}
								drop = dropPosition;
								startPosition = dropPosition;
								dragPosition = dropPosition;
								isMoving = false;
							}

						}
					});

				}
			}
		}

	}

	/**
	 * Supplies the locked-count; while null, or when no area is configured, the defaults above
	 * apply.
	 */
	GetStartCannotInsert mGetStartCannotInsert;
	
	public GetStartCannotInsert getmGetStartCannotInsert() {
		return mGetStartCannotInsert;
	}

	public void setmGetStartCannotInsert(GetStartCannotInsert mGetStartCannotInsert) {
		this.mGetStartCannotInsert = mGetStartCannotInsert;
	}

	/**
	 * 获取固定区和可编辑区的数量
	 */
	public interface GetStartCannotInsert {
		/**
		 * Positions 0 through the returned value cannot be dragged or used as drop targets.
		 */
		int getFixedChannelCount();
	}
}
