/*
 * Pull-to-refresh container: a vertical LinearLayout whose first child is a header hidden above
 * the top by a negative top margin, and whose second child is the content. A downward drag that
 * starts with the content at its top is intercepted and moves the header down by half the finger
 * distance. Releasing past the header height pins the header at the top and posts the listener's
 * onRefresh after the set delay. finishRefreshing then hides the header again. While refreshing,
 * touches are neither intercepted nor consumed.
 */
package com.evritec.mall.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evritec.mall.R;

/**
 * 下拉刷新：包住一个ListView，列表在顶部时下拉出现刷新头，松手后回调监听，
 * 加载完成后调用finishRefreshing()收起
 */
public class RefreshableView extends LinearLayout {
	private static final int STATUS_PULL = 0;
	private static final int STATUS_RELEASE = 1;
	private static final int STATUS_REFRESHING = 2;
	/**
	 * Goes from PULL to RELEASE while dragging, from RELEASE to REFRESHING on release, and back to
	 * PULL through finishRefreshing.
	 */
	private int status = STATUS_PULL;
	private PullToRefreshListener listener;
	private int delay;
	private View header;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView description;
	private int headerHeight;
	private int touchSlop;
	private float downX;
	private float downY;
	private Handler handler = new Handler();
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onRefresh();
			}
		}
	};

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		description = (TextView) header.findViewById(R.id.description);
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		// The header's layout height is used as a pixel count, so the header layout needs a fixed
		// height for the hiding margin and the release threshold to work.
		headerHeight = params.height;
		params.topMargin = -headerHeight;
		addView(header, 0, params);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 设置下拉刷新监听，松手delay毫秒后回调onRefresh() */
	public void setOnRefreshListener(PullToRefreshListener listener, int delay) {
		this.listener = listener;
		this.delay = delay;
	}

	/** 刷新完成，收起刷新头 */
	public void finishRefreshing() {
		if (status == STATUS_REFRESHING) {
			status = STATUS_PULL;
			setHeaderTop(-headerHeight);
			updateHeader();
		}
	}

	/** 内容是否已滚到顶部，可以下拉 */
	protected boolean canPull() {
		View content = getChildAt(1);
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		// Content that is not a list counts as at its top when it cannot scroll up; with no
		// content at all, pulling is allowed.
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (status == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - downY;
			// Intercepts only once the drag is downward beyond the touch slop, more vertical than
			// horizontal, and the content is at its top; every other move stays with the child.
			return dy > touchSlop && dy > Math.abs(ev.getRawX() - downX) && canPull();
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (status == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Uses half the finger distance. With a 60 px header, a 150 px drag gives 75, which is
			// past 60, so the state is RELEASE with a top margin of 15. A 100 px drag gives 50, so
			// the state is PULL with a top margin of -10.
			int offset = (int) ((ev.getRawY() - downY) / 2);
			if (offset <= 0 || !canPull()) {
				offset = 0;
			}
			status = offset > headerHeight ? STATUS_RELEASE : STATUS_PULL;
			setHeaderTop(offset - headerHeight);
			updateHeader();
			break;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture is treated like a release, so it can start a refresh too.
		case MotionEvent.ACTION_CANCEL:
			if (status == STATUS_RELEASE) {
				status = STATUS_REFRESHING;
				setHeaderTop(0);
				updateHeader();
				handler.postDelayed(refreshTask, delay);
			} else {
				setHeaderTop(-headerHeight);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void setHeaderTop(int top) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = top;
		header.setLayoutParams(params);
	}

	private void updateHeader() {
		boolean refreshing = status == STATUS_REFRESHING;
		arrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		arrow.setRotation(status == STATUS_RELEASE ? 180 : 0);
		progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		description.setText(refreshing ? R.string.refreshing
				: status == STATUS_RELEASE ? R.string.release_to_refresh : R.string.pull_to_refresh);
	}

	public interface PullToRefreshListener {
		void onRefresh();
	}
}
