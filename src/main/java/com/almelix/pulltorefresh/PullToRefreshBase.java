/*
 * Vertical container holding a header, the scrollable view and a footer. The scrollable view takes
 * all remaining space through height 0 and weight 1. onInterceptTouchEvent records the start Y and
 * takes over the gesture once checkPulling picks a direction. onTouchEvent then shows the header
 * or footer, sets its state from half the drag distance, and on release starts a refresh or a load
 * if the threshold was passed. A layout in REFRESHING state is the busy flag. Callers must call
 * onPullDownRefreshComplete or onPullUpRefreshComplete to clear it, or no later pull or load will
 * start. Subclasses supply the view and the top and bottom edge checks.
 */
package com.almelix.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新, 上拉加载更多的容器: 在顶部下拉并松开时刷新, 在底部上拉并松开时加载 (需开启)
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		/** 下拉松手后刷新 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/** 上拉松手后加载更多 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private final T refreshableView;
	/**
	 * Minimum movement in pixels before a drag counts as a pull.
	 */
	private final int touchSlop;
	private OnRefreshListener<T> refreshListener;
	/**
	 * Either flag enables pulling up at the bottom; see isLoadEnabled.
	 */
	private boolean pullLoadEnabled = false;
	private boolean scrollLoadEnabled = false;
	/**
	 * -1 means no gesture is in progress; it is set on ACTION_DOWN and reset on release.
	 */
	private float downY = -1;
	/** 1 下拉, -1 上拉, 0 未拖动 */
	private int pulling = 0;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new LoadingLayout(context, true);
		footerLayout = new LoadingLayout(context, false);
		// Runs inside this constructor, so a subclass implementation cannot rely on its own fields
		// being initialized yet.
		refreshableView = createRefreshableView(context, attrs);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Both indicators stay hidden until a pull or a refresh shows them.
		headerLayout.setVisibility(GONE);
		footerLayout.setVisibility(GONE);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 是否已到顶部, 可以下拉刷新 */
	protected abstract boolean isReadyForPullDown();

	/** 是否已到底部, 可以上拉加载 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		this.pullLoadEnabled = pullLoadEnabled;
	}

	/** 滚动到底部时也可以加载更多 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		this.scrollLoadEnabled = scrollLoadEnabled;
	}

	private boolean isLoadEnabled() {
		return pullLoadEnabled || scrollLoadEnabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		headerLayout.setLastUpdatedLabel(label);
	}

	public void onPullDownRefreshComplete() {
		// Leaving REFRESHING makes isBusy false again, so new pulls are accepted.
		headerLayout.setState(ILoadingLayout.State.RESET);
		headerLayout.setVisibility(GONE);
	}

	public void onPullUpRefreshComplete() {
		footerLayout.setState(ILoadingLayout.State.RESET);
		footerLayout.setVisibility(GONE);
	}

	/**
	 * 开始刷新, 与下拉松手相同
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// Posted on this view's queue; if a refresh or load is still running when it fires,
		// startRefreshing does nothing.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	private boolean isBusy() {
		return headerLayout.getState() == ILoadingLayout.State.REFRESHING
				|| footerLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	private void startRefreshing() {
		// At most one refresh or load at a time across both ends.
		if (isBusy()) {
			return;
		}
		// The header stays visible in REFRESHING until onPullDownRefreshComplete hides it.
		headerLayout.setVisibility(VISIBLE);
		headerLayout.setState(ILoadingLayout.State.REFRESHING);
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}

	private void startLoading() {
		if (isBusy()) {
			return;
		}
		footerLayout.setVisibility(VISIBLE);
		footerLayout.setState(ILoadingLayout.State.REFRESHING);
		if (refreshListener != null) {
			refreshListener.onPullUpToRefresh(this);
		}
	}

	/** 按拖动方向决定是下拉还是上拉 */
	private void checkPulling(float y) {
		// Positive dy means the finger moved down.
		float dy = y - downY;
		// The direction is fixed once per gesture, only after a down event was seen and not while
		// busy. With touchSlop 8, dy = 10 at the top of the list gives 1, and dy = -10 at the
		// bottom gives -1 only when loading is enabled.
		if (pulling == 0 && downY >= 0 && !isBusy()) {
			if (dy > touchSlop && isReadyForPullDown()) {
				pulling = 1;
			} else if (dy < -touchSlop && isLoadEnabled() && isReadyForPullUp()) {
				pulling = -1;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			checkPulling(ev.getY());
		}
		// Once a direction is chosen, returning true takes the rest of the gesture from the child
		// view.
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = 0;
			// Reached when no child consumed the down event; returning true keeps the following
			// moves coming here.
			return true;
		}
		checkPulling(ev.getY());
		if (pulling == 0) {
			// Moves are still claimed before a direction is chosen, so the gesture stays with this
			// view.
			return ev.getAction() == MotionEvent.ACTION_MOVE;
		}
		LoadingLayout layout = pulling > 0 ? headerLayout : footerLayout;
		// The drag is halved for a resistance effect. For example, with a content size of 120px, a
		// 240px drag gives 120, which is not greater, so the state stays PULL_TO_REFRESH; a 300px
		// drag gives 150 and switches to RELEASE_TO_REFRESH.
		float distance = Math.abs(ev.getY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			layout.setVisibility(VISIBLE);
			layout.onPull(distance / layout.getContentSize());
			layout.setState(distance > layout.getContentSize() ? ILoadingLayout.State.RELEASE_TO_REFRESH
					: ILoadingLayout.State.PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Read before the reset below overwrites the state.
			boolean release = layout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH;
			// Copied because pulling is zeroed on the next line but is still needed to choose
			// refresh or load.
			int direction = pulling;
			pulling = 0;
			downY = -1;
			layout.setState(ILoadingLayout.State.RESET);
			// The pulled indicator is hidden first; startRefreshing or startLoading shows it again
			// in REFRESHING.
			layout.setVisibility(GONE);
			if (release) {
				if (direction > 0) {
					startRefreshing();
				} else {
					startLoading();
				}
			}
			return true;
		default:
			return true;
		}
	}
}
