/*
 * Adapts RefreshableView to a listener that receives this layout, with no delay before the
 * refresh. Content that implements Pullable decides when a pull may start.
 */
package com.evritec.mall.list.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.custom.RefreshableView;

/**
 * 下拉刷新布局：内容实现Pullable时由canPullDown()决定能否下拉，
 * 刷新结束后调用refreshFinish()显示结果并收起
 */
public class PullToRefreshLayout extends RefreshableView {
	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		setOnRefreshListener(new PullToRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh(PullToRefreshLayout.this);
			}
		}, 0);
	}

	/** 刷新结束：显示结果（0 成功，其他失败），一秒后收起刷新头 */
	public void refreshFinish(int refreshResult) {
		// The header's progress bar and text are found by id through this layout. Result 0 shows
		// success and any other value shows failure. After the 1 s pause, finishRefreshing
		// collapses the header and resets its text.
		findViewById(R.id.progress_bar).setVisibility(View.GONE);
		((TextView) findViewById(R.id.description)).setText(refreshResult == 0
				? R.string.refresh_succeed : R.string.refresh_fail);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				finishRefreshing();
			}
		}, 1000);
	}

	@Override
	protected boolean canPull() {
		View content = getChildAt(1);
		if (content instanceof Pullable) {
			return ((Pullable) content).canPullDown();
		}
		return super.canPull();
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}
}
