/*
 * Extends the gradient header with a taller painted area and a fade band along its bottom edge.
 * Each background height is 115dp more than the parent's. A vertical gradient from transparent to
 * grey fills the last 100dp of that height and is drawn after the parent's gradient, so it lies on
 * top.
 */
package com.dordavel.channel.plugin.android.view.coordinator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.util.Utils;

import e0.a_2;

public class LoungeCoordinatorLayout extends GradientHeaderCoordinatorLayout {
	private Paint overlayPaint;

	@Override
	public void applyPaint(int height) {
		// The band runs from 100dp above the background bottom down to the bottom. Unlike the
		// parent's paint, it is rebuilt on every call whatever the height.
		int top = getBackgroundHeight() - (int) Utils.dpToPx(100);
		int bottom = getBackgroundHeight();
		Object lock = a_2.a;
		LinearGradient linearGradient = new LinearGradient(
				0, top, 0, bottom,
				a_2.d_2.a(getContext(), R.color.ch_transparent),
				a_2.d_2.a(getContext(), R.color.ch_grey100),
				Shader.TileMode.CLAMP);

		if (overlayPaint == null) {
			overlayPaint = new Paint();
		}
		overlayPaint.clearShadowLayer();
		overlayPaint.setShader(linearGradient);

		super.applyPaint(height);
	}

	public LoungeCoordinatorLayout(Context context) {
		super(context);
	}

	public LoungeCoordinatorLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public LoungeCoordinatorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);
		if (overlayPaint != null) {
			canvas.drawRect(
					0,
					getBackgroundHeight() - (int) Utils.dpToPx(100),
					getWidth(),
					getBackgroundHeight(),
					overlayPaint);
		}
	}

	@Override
	public int getBackgroundHeight() {
		// For example, if the parent returns 210 px and 115dp converts to 345 px, the result is
		// 555. If 100dp converts to 300 px, the fade band then covers 255 to 555.
		return super.getBackgroundHeight() + (int) Utils.dpToPx(115);
	}
}
