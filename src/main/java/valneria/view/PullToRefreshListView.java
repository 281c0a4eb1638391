/*
 * Extends a ListView with a header row that the user pulls down to request a refresh. The list
 * keeps itself at position 1 so the header stays hidden. As the header comes into view, onScroll
 * moves it through the pull and release states, and updateHeaderPadding stretches it while the
 * finger drags. On finger up, onTouchEvent either starts a refresh or hides the header again. The
 * list registers itself as its own scroll listener and forwards every scroll event to a listener
 * set from outside, and tapping the header also starts a refresh.
 */
package valneria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.valneria.R;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public static interface RefreshListener {
		void onRefresh();
	}

	/**
	 * rotateUp turns the arrow on entering the release state and rotateDown turns it back; both
	 * keep their end angle.
	 */
	public RotateAnimation rotateUp, rotateDown;

	/**
	 * Set when a fling reaches the header. It keeps snapping the list back to position 1 until
	 * scrolling goes idle or a new touch arrives.
	 */
	public boolean pendingReset;
	public OnScrollListener scrollListener;
	public RefreshListener refreshListener;

	// state: 1 = tap to refresh, 2 = pull, 3 = release, 4 = refreshing
	public int scrollState, touchStartY, headerHeight, headerPaddingTop, state;

	public LayoutInflater inflater;
	public RelativeLayout headerView;
	public TextView pullText, updatedText;
	public ImageView arrowImage;
	public ProgressBar progressBar;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader(context);
	}

	public final void updateHeaderPadding(MotionEvent event) {
		// Only the batched historical samples are used, not the current y. In the release state
		// each sample sets the top padding to (y - touchStartY - headerHeight) / 1.7. For example,
		// y 400, start 100 and height 60 give 240 / 1.7 = 141, so the header grows more slowly
		// than the finger moves.
		final int historySize = event.getHistorySize();
		for (int i = 0; i < historySize; i++) {
			if (state == 3) {
				if (isVerticalFadingEdgeEnabled())
					setVerticalScrollBarEnabled(false);
				int topPadding = (int) (((int) event.getHistoricalY(i) - touchStartY - headerHeight) / 1.7);
				headerView.setPadding(headerView.getPaddingLeft(), topPadding, headerView.getPaddingRight(),
						headerView.getPaddingBottom());
			}
		}
	}

	public final void initHeader(Context context) {

		rotateUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(new LinearInterpolator());
		rotateUp.setDuration(250);
		rotateUp.setFillAfter(true);

		rotateDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(new LinearInterpolator());
		rotateDown.setDuration(250);
		rotateDown.setFillAfter(true);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = (RelativeLayout) inflater.inflate(R.layout.view_pull_to_refresh_header, this, false);

		pullText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		arrowImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		updatedText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);

		arrowImage.setMinimumHeight(50);
		headerView.setOnClickListener(new HeaderClickListener());
		
		// The layout's own top padding, which applyHeaderPadding restores when the header is no
		// longer stretched.
		headerPaddingTop = headerView.getPaddingTop();
		state = 1;

		addHeaderView(headerView);
		// super is called because this class's setOnScrollListener only stores an outside
		// listener.
		super.setOnScrollListener(this);
		// The header has not been laid out yet, so it is measured by hand to get headerHeight for
		// the pull thresholds.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
	}

	public final void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int childHeightSpec;
		int lpHeight = params.height;
		// A fixed positive height is measured exactly; MATCH_PARENT, WRAP_CONTENT or 0 let the
		// child choose its height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Shows the progress bar and refreshing text in place of the arrow. It does not call the
	 * RefreshListener; notifyRefresh does that.
	 */
	public void setRefreshing() {
		applyHeaderPadding();
		arrowImage.setVisibility(View.GONE);
		arrowImage.setImageDrawable(null);
		progressBar.setVisibility(View.VISIBLE);
		pullText.setText(R.string.pull_to_refresh_refreshing_label);
		state = 4;
	}

	/**
	 * Returns to the tap state from any other state. The touch, scroll and header-click paths all
	 * skip state 4, so after a refresh this must be called from outside to leave it.
	 */
	public final void resetHeader() {
		if (state != 1) {
			state = 1;
			applyHeaderPadding();
			pullText.setText(R.string.pull_to_refresh_tap_label);
			arrowImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}

	public final void applyHeaderPadding() {
		headerView.setPadding(headerView.getPaddingLeft(), headerPaddingTop, headerView.getPaddingRight(),
				headerView.getPaddingBottom());
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Position 0 is the header, so selecting 1 scrolls it out of sight.
		setSelection(1);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// scrollState 1 is SCROLL_STATE_TOUCH_SCROLL. With the header as the first visible row, it
		// counts as pulled far enough once its bottom is 20 pixels past its height or its top
		// reaches 0. With height 60, a bottom of 80 switches to the release state.
		if ((scrollState == 1) && (state != 4)) {
			if (firstVisibleItem == 0) {
				arrowImage.setVisibility(View.VISIBLE);
				if (((headerView.getBottom() >= (headerHeight + 20)) || (headerView.getTop() >= 0))
						&& (state != 3)) {
					pullText.setText(R.string.pull_to_refresh_release_label);
					arrowImage.clearAnimation();
					arrowImage.startAnimation(rotateUp);
					state = 3;

				} else if ((headerView.getBottom() < (headerHeight + 20)) && (state != 2)) {
					pullText.setText(R.string.pull_to_refresh_pull_label);
					// The arrow only rotates back when leaving the release state; coming from the
					// tap state it is already at its start angle.
					if (state != 1) {
						arrowImage.clearAnimation();
						arrowImage.startAnimation(rotateDown);
					}
					state = 2;
				}
			} else {
				arrowImage.setVisibility(View.GONE);
				resetHeader();
			}
		} else if (scrollState == 2) {
			if ((firstVisibleItem == 0) && (state != 4)) {
				setSelection(1);
				pendingReset = true;
			} else if (pendingReset) {
				setSelection(1);
			}
		}
	
		if (scrollListener != null)
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// 0 is SCROLL_STATE_IDLE, and the fling guard ends there.
		if (scrollState == 0) {
			pendingReset = false;
		}
		if (this.scrollListener != null)
			this.scrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		// Any touch cancels the fling guard, so the user can drag the header into view.
		pendingReset = false;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Start y of the gesture, which updateHeaderPadding subtracts from later samples to
			// find how far the header is stretched.
			touchStartY = y;
			break;

		case MotionEvent.ACTION_UP:
			if (!isVerticalScrollBarEnabled())
				setVerticalScrollBarEnabled(true);

			if ((getFirstVisiblePosition() == 0) && (state != 4)) {
				// Releasing in state 3 with the header in view starts a refresh; otherwise the
				// header is reset and scrolled away. This check uses headerHeight without the
				// 20-pixel margin that onScroll adds.
				if (((headerView.getBottom() >= headerHeight) || (headerView.getTop() >= 0)) && (state == 3)) {
					state = 4;
					setRefreshing();
					notifyRefresh();

				} else if ((headerView.getBottom() < headerHeight) || (headerView.getTop() <= 0)) {
					resetHeader();
					setSelection(1);
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			updateHeaderPadding(event);
			break;
		}

		// The event always reaches ListView, so normal scrolling continues alongside the header
		// logic.
		return super.onTouchEvent(event);
	}

	/**
	 * A null value hides the last-updated line.
	 */
	public void setLastUpdated(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			updatedText.setVisibility(View.VISIBLE);
			updatedText.setText(lastUpdated);
		} else {
			updatedText.setVisibility(View.GONE);
		}
	}

	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * Stores the listener instead of registering it, so this class remains the real scroll
	 * listener and forwards each event.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Hides the header again after new data is set, as on attach.
		setSelection(1);
	}

	public class HeaderClickListener implements View.OnClickListener {

		public HeaderClickListener() {
		}

		@Override
		public void onClick(View v) {
			// Tapping the header refreshes from any state except while already refreshing.
			if (PullToRefreshListView.this.state != 4) {
				setRefreshing();
				notifyRefresh();
			}
		}
	}
	
	public static int getState(PullToRefreshListView view) {
		return view.state;
	}
}
