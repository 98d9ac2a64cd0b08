/*
 * A NestedScrollView that lets a press in the visible part of its top padding pass to views below.
 * It also reports each new vertical scroll offset to an optional listener.
 */
package com.dordavel.channel.plugin.android.view.coordinator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class PaddingNestedScrollView extends NestedScrollView {
	private OnScrollPositionChangedListener listener;

	public PaddingNestedScrollView(@NonNull Context context) {
		super(context);
	}

	public PaddingNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public PaddingNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int scrollY = getScrollY();
		int topPadding = getPaddingTop();
		int y = (int) ev.getY();

		// Exclude child view overlapped by parent paddings
		if (y < topPadding - scrollY) {
			// For example, a top padding of 200 and a scrollY of 50 leave rows 0 to 149 uncovered.
			// A down press there returns false, so this view does not take the gesture. Once
			// scrollY reaches the padding, nothing is excluded.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				return false;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			// Only the new vertical offset t is forwarded. The horizontal and old values are
			// dropped.
			listener.onScrollPositionChange(t);
		}
	}

	public void setListener(OnScrollPositionChangedListener listener) {
		this.listener = listener;
	}
}
