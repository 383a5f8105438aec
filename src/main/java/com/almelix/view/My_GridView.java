/*
 * GridView that measures to the full height of all its rows, so it can sit inside a scrolling
 * parent without scrolling on its own.
 */
package com.almelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在列表中完整显示所有项的 GridView (不滚动)
 */
public class My_GridView extends GridView {

	public My_GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted by 2 because the top two bits of a MeasureSpec hold the mode. AT_MOST with this
		// near-unbounded size lets the grid report the height of every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
