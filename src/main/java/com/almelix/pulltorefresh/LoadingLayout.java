/*
 * Header or footer indicator used by PullToRefreshBase. It is two centered text views, a state
 * label and an optional last-updated line. It stores the current State, picks the label from that
 * state and the header flag, reports its own height as the pull threshold, and fades in as the
 * pull grows.
 */
package com.almelix.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的头部 / 上拉加载的底部: 显示当前状态和最后更新时间
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final boolean header;
	private final TextView stateText;
	private final TextView timeText;
	private State state = State.NONE;

	public LoadingLayout(Context context, boolean header) {
		super(context);
		this.header = header;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// 16dp converted to pixels, for example 32px at density 2.0.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		setPadding(0, padding, 0, padding);
		stateText = new TextView(context);
		timeText = new TextView(context);
		addView(stateText);
		addView(timeText);
		// Starts in RESET, so the default pull hint is shown before any gesture.
		setState(State.RESET);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		timeText.setText(label);
		// A null or empty label hides the time row entirely instead of leaving a blank line.
		timeText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
	}

	@Override
	public void setState(State state) {
		this.state = state;
		switch (state) {
		case RELEASE_TO_REFRESH:
			stateText.setText(header ? "松开后刷新" : "松开后加载");
			break;
		case REFRESHING:
			stateText.setText("正在加载...");
			break;
		case NO_MORE_DATA:
			stateText.setText("没有更多数据");
			break;
		// Covers NONE, RESET and PULL_TO_REFRESH, which all show the hint for the current
		// direction.
		default:
			stateText.setText(header ? "下拉可以刷新" : "上拉可以加载更多");
			break;
		}
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public int getContentSize() {
		// While GONE or not yet laid out the height is 0, so a 60dp fallback is used, for example
		// 180px at density 3.
		if (getHeight() > 0) {
			return getHeight();
		}
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void onPull(float scale) {
		// Alpha is 0.3 at scale 0 and reaches 1 once scale reaches 0.7.
		setAlpha(Math.min(1f, 0.3f + scale));
	}
}
