/*
 * Adds a header whose text height follows a downward drag at the top of the list, and a footer
 * text that asks for more items. Moves at the top resize the header by half the finger's travel.
 * Releasing past mRefreshHeight sets mRefreshing and calls onRefresh, and the header stays at
 * mRefreshHeight until stopRefresh. startLoadMore is reached from a footer tap or from the list
 * coming to rest with its last position visible. It sets mLoading until stopLoadMore, so a second
 * request cannot start while one is running.
 */
package com.dradenor.lock.widget.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header (list position 0) and a load-more footer. Pulling the
 * top of the list down past the threshold and letting go calls onRefresh; tapping the footer or
 * scrolling to the end while pull-load is enabled calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private final TextView mHeaderText;
	private final TextView mFooterText;
	private final LinearLayout mFooter;
	/**
	 * The pull distance that arms a refresh: 60 dp, e.g. 120 px at density 2.
	 */
	private final int mRefreshHeight;
	/**
	 * -1 means no gesture is being tracked. Any action other than down or move resets it.
	 */
	private float mLastY = -1;
	private String mTime;
	/**
	 * mFooterAdded keeps the footer from being added twice when setAdapter is called again.
	 */
	private boolean mRefreshing, mLoading, mPullLoad, mFooterAdded;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRefreshHeight = (int) (60 * density);

		LinearLayout header = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		// The text starts with height 0, so the header takes no room until it is pulled.
		// setHeaderHeight changes this same height.
		header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header);
		setHeaderHeight(0);

		mFooter = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(0, (int) (15 * density), 0, (int) (15 * density));
		mFooterText.setText("查看更多");
		// Hidden until setPullLoadEnable(true).
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooter.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes last, after any header the caller adds
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooter);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mTime = time;
		// Re-applies the current height only so that the text is rebuilt with the new time.
		setHeaderHeight(mHeaderText.getLayoutParams().height);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterText.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		// A running refresh wins. Otherwise a height past the threshold shows that releasing now
		// would refresh.
		String state = mRefreshing ? "正在加载..." : height > mRefreshHeight ? "松开刷新数据" : "下拉刷新";
		mHeaderText.setText(mTime == null ? state : state + "\n上次更新：" + mTime);
		// An upward drag can take the computed height below zero, so it is clamped.
		mHeaderText.getLayoutParams().height = Math.max(0, height);
		mHeaderText.requestLayout();
	}

	private void startLoadMore() {
		// Does nothing while a load runs or pull-load is off, so a footer tap is ignored too.
		if (mLoading || !mPullLoad) {
			return;
		}
		mLoading = true;
		mFooterText.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private boolean atTop() {
		// True only while position 0, the header, is the first visible child and its top has not
		// scrolled above the padding.
		return getFirstVisiblePosition() == 0 && getChildCount() > 0
				&& getChildAt(0).getTop() >= getPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Starts tracking even when no down reached this view first.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		int height = mHeaderText.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a 40 px downward move adds 20 px. A header at 110 px becomes 130, past a
			// 120 px threshold.
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// An open header follows moves both ways, so an upward drag shrinks it. A closed one
			// opens only on downward moves.
			if (atTop() && (height > 0 || dy > 0)) {
				setHeaderHeight((int) (height + dy / 2));
				// Keeps the header pinned at the top while it grows.
				setSelection(0);
			}
			break;
		default:
			// Up, cancel and every other action end the pull.
			mLastY = -1;
			if (height > 0) {
				if (!mRefreshing && height > mRefreshHeight) {
					mRefreshing = true;
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				// A refresh that is new or already running holds the header at the threshold
				// height. Otherwise it collapses.
				setHeaderHeight(mRefreshing ? mRefreshHeight : 0);
			}
			break;
		}
		// The event still reaches ListView so that normal scrolling goes on.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count includes the header and the footer, so the last position is the footer. Coming
		// to rest with the footer visible asks for more.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
