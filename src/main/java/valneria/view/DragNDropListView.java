/*
 * Lets the user reorder a list by pressing in the left sixth of a row and dragging a bitmap copy
 * of it. On such a press, onTouchEvent records the row's position, snapshots the row into an
 * ImageView added through the window manager, and moves that overlay on each move event. On
 * release or cancel it removes the overlay and reports the start and end positions to the
 * DropListener. The dragging, dragFrom and dragOffset fields carry state between these events, and
 * the RowListener is called at the start, on each move and at the stop.
 */
package valneria.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import valneria.ui.widget.RowListener;
import valneria.ui.widget.DropListener;
import valneria.ui.widget.RemoveListener;

public class DragNDropListView extends ListView {

	/**
	 * Set by a press in the drag zone and cleared by any action other than down or move; while
	 * true, the list does not scroll.
	 */
	public boolean dragging;
	/**
	 * Amount subtracted from the touch y so the overlay sits at the row's screen position;
	 * onTouchEvent shows how it is derived.
	 */
	public int dragOffset;
	public ImageView dragView;
	public int dragFrom, dragTo;

	public boolean dragEnabled = true;

	public RowListener dragListener;
	public DropListener dropListener;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// ---listeners---
	public void setDragListener(RowListener listener) {
		this.dragListener = listener;
	}

	public void setDropListener(DropListener listener) {
		this.dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
	}
	
	public void setDragEnable(boolean enable) {
		this.dragEnabled = enable;
	}

	/**
	 * Moves the overlay; callers in this class pass x as 0, so it only slides vertically.
	 */
	public final void updateDragPosition(int x, int y) {
		if (dragView != null) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) dragView.getLayoutParams();
			params.x = x;
			params.y = y - dragOffset;

			WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			manager.updateViewLayout(dragView, params);

			if (dragListener != null) {
				dragListener.onItemMove(x, y, null);
			}
		}
	}

	/**
	 * Any previous overlay is removed first, so at most one exists. index is relative to the first
	 * visible row, as getChildAt expects; an index with no child returns without dragging.
	 */
	public final void startDrag(int index, int y) {
		stopDrag(index);

		View view = getChildAt(index);
		if (view == null)
			return;

		view.setDrawingCacheEnabled(true);

		if (dragListener != null) {
			dragListener.onButtonClick(view);
		}

		// The drawing cache is copied into a new bitmap, so the overlay keeps its image after the
		// cache changes.
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.TOP;
		params.x = 0;
		params.y = y - dragOffset;
		// -2 is WRAP_CONTENT. The not-focusable and not-touchable flags let touch events keep
		// reaching the list under the overlay.
		params.height = -2;
		params.width = -2;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

		params.format = PixelFormat.TRANSLUCENT;
		params.windowAnimations = 0;

		Context context = getContext();
		ImageView image = new ImageView(context);
		image.setImageBitmap(bitmap);

		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.addView(image, params);
		dragView = image;
	}

	/**
	 * Hides and detaches the overlay and drops its reference. With no overlay it does nothing.
	 */
	public final void stopDrag(int index) {
		if (dragView != null) {
			if (dragListener != null)
				dragListener.onViewClick(getChildAt(index));

			dragView.setVisibility(View.GONE);
			WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			manager.removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (!dragEnabled) {
			return super.onTouchEvent(event);
		}

		// Dragging only starts from the left sixth of the row
		if (action == MotionEvent.ACTION_DOWN && (x < getWidth() / 6)) {
			dragging = true;
		}

		// With a 600-pixel-wide list, only presses at x below 100 set dragging; otherwise events
		// go to the normal ListView handling.
		if (!dragging) {
			return super.onTouchEvent(event);
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			dragFrom = pointToPosition(x, y);

			if (dragFrom != -1) {
				// pointToPosition gives an adapter position, which is converted here to a child
				// index.
				int index = dragFrom - getFirstVisiblePosition();

				View item = getChildAt(index);
				dragOffset = y - item.getTop();
				int rawY = (int) event.getRawY();
				// This is the offset into the row minus the gap between screen and list
				// coordinates. With y 300, row top 280 and rawY 500, it gives 20 - 200 = -180. The
				// overlay's y is then 300 + 180 = 480, which is the row top on screen.
				dragOffset = dragOffset - (rawY - y);

				startDrag(index, y);
				updateDragPosition(0, y);
			}

			break;

		case MotionEvent.ACTION_MOVE:
			updateDragPosition(0, y);
			break;

		// Up, cancel or any other action ends the drag. The drop is reported only when both the
		// start and end map to rows.
		default:
			dragging = false;

			dragTo = pointToPosition(x, y);
			stopDrag(dragFrom - getFirstVisiblePosition());

			if (dropListener != null && dragFrom != -1 && dragTo != -1)
				dropListener.onDrop(dragFrom, dragTo);

			break;
		}

		// Consuming every event while dragging keeps the list from scrolling under the finger.
		return true;
	}

}
