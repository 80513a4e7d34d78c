package com.evrino.robot.listen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.R;

/**
 * A ListView with a refresh header as row 0, so adapter item i is at row i + 1, and a load-more
 * footer. Pulling the top down past the header's height and letting go calls onRefresh; scrolling
 * to the footer calls onLoadMore, but only while the last page was full (setResultSize). Each
 * call is made once until the matching onRefreshComplete or onLoadMoreComplete.
 */
public class DropRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/** Rows per page the list is fed; a shorter page is the last. */
	public static final int PAGE_SIZE = 20;
	private TextView header;
	private TextView footer;
	private int headerHeight;
	private int pad;
	private OnRefreshListener onRefreshListener;
	private float startY = -1;
	private boolean releaseToRefresh = false;
	private boolean isRefreshing = false;
	private boolean isLoading = false;
	private boolean hasMore = false;

	public DropRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pad = (int) (16 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, pad, 0, pad);
		header.setText(R.string.drop_refresh_pull);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderTop(-headerHeight);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, pad, 0, pad);
		footer.setText(R.string.drop_refresh_nomore);
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		header.setText(R.string.drop_refresh_pull);
		setHeaderTop(-headerHeight);
	}

	public void onLoadMoreComplete() {
		isLoading = false;
		footer.setText(hasMore ? R.string.drop_refresh_more : R.string.drop_refresh_nomore);
	}

	/**
	 * Size of the page just loaded: a full page means there may be more to load.
	 */
	public void setResultSize(int resultSize) {
		hasMore = resultSize >= PAGE_SIZE;
		if (!isLoading) {
			footer.setText(hasMore ? R.string.drop_refresh_more : R.string.drop_refresh_nomore);
		}
	}

	/**
	 * top 0 shows the whole header, -headerHeight none of it.
	 */
	private void setHeaderTop(int top) {
		header.setPadding(0, pad + top, 0, pad);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				float pull = startY < 0 ? 0 : (ev.getY() - startY) / 2;
				if (pull > 0) {
					releaseToRefresh = pull > headerHeight;
					header.setText(releaseToRefresh ? R.string.drop_refresh_release : R.string.drop_refresh_pull);
					setHeaderTop((int) pull - headerHeight);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (releaseToRefresh) {
					releaseToRefresh = false;
					isRefreshing = true;
					header.setText(R.string.drop_refresh_loading);
					setHeaderTop(0);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else {
					setHeaderTop(-headerHeight);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && hasMore && !isLoading && !isRefreshing
				&& getLastVisiblePosition() == getCount() - 1) {
			isLoading = true;
			footer.setText(R.string.drop_refresh_loading);
			if (onRefreshListener != null) {
				onRefreshListener.onLoadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}
}
