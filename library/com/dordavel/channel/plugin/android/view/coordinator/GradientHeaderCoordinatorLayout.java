/*
 * Lays out an app-bar header above scrolling content and paints a two-color diagonal gradient
 * behind the header. Children passed to addView are sorted by type. The first AppBarLayout becomes
 * the header, and its height, read on global layout passes, sets headerHeight. The first
 * NestedScrollView and each non-overlay child get that height as top padding, so content starts
 * below the header. Colors come from the plugin bound while attached. When fullscreen is
 * supported, the d() value of the last insets adds to both the painted height and this view's own
 * top padding.
 */
package com.dordavel.channel.plugin.android.view.coordinator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.extension.Views;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.selector.PluginSelector;
import com.dordavel.channel.plugin.android.util.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import n0.d0_2;
import n0.m_2;
import n0.w_2;
import n0.z_2;

public class GradientHeaderCoordinatorLayout extends FrameLayout {
	public static final String TAG = "GradientHeader";

	private Context context;
	/**
	 * Holds the insets last passed to the insets listener. It is null until the first dispatch,
	 * and while null no extra height or padding is added.
	 */
	private d0_2 mLastInsets;
	private m_2 mApplyWindowInsetsListener;

	private Binder binder;
	private Paint backgroundPaint;
	private int themeColor = Color.BLACK;
	private int gradientColor = Color.WHITE;
	/**
	 * Lists the views whose top padding is kept equal to headerHeight. Views are added in addView,
	 * and the list is emptied on detach.
	 */
	private List<View> paddingEffectiveViews = new ArrayList<>();

	private NestedScrollView nestedScrollView;
	private AppBarLayout appBarLayout;
	private int headerHeight = 0;
	/**
	 * Kept in a field so the same instance can be removed and then re-added without being
	 * registered twice.
	 */
	private final ViewTreeObserver.OnGlobalLayoutListener appBarLayoutListener = this::handleAppBarLayout;
	public OnNestedScrollChangeListener onNestedScrollChangeListener;

	public GradientHeaderCoordinatorLayout(Context context) {
		super(context);
		init(context);
	}

	public GradientHeaderCoordinatorLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GradientHeaderCoordinatorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@Initializer
	private void init(Context context) {
		this.context = context;

		// Inflating with attachToRoot sends the inflated root back through addView, so addView
		// passes the view with the root id straight through.
		LayoutInflater.from(context).inflate(R.layout.ch_plugin_layout_gradient_header_coordinator, this, true);
		if (Views.isFullscreenSupporting()) {
			setFitsSystemWindows(true);
			setupForInsets();
		}
	}

	private void setupForInsets() {
		WeakHashMap<View, z_2> animators = w_2.a;

		// When w_2.d_2.b(this) is true, the insets listener is created once and installed, and the
		// layout flags let content draw under the system bars. Otherwise any installed listener is
		// cleared.
		if (w_2.d_2.b(this)) {

			if (mApplyWindowInsetsListener == null) {
				mApplyWindowInsetsListener = this::handleWindowInsets;
			}
			w_2.i_2.u(this, mApplyWindowInsetsListener);
			setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		} else {
			w_2.i_2.u(this, null);
		}
	}

	private d0_2 handleWindowInsets(View v, d0_2 insets) {
		applyInsets(insets);
		return insets;
	}

	private void applyInsets(d0_2 insets) {
		mLastInsets = insets;
		// Zero is passed on every side because the setPadding override adds d() of the just-stored
		// insets to the top. For example, a d() of 60 gives a top padding of 60.
		setPadding(0, 0, 0, 0);
		invalidate();
	}

	private void applyPaint() {
		applyPaint(getBackgroundHeight());
	}

	private void appendPaddingEffectiveViews(View view) {
		paddingEffectiveViews.add(view);
		applyContentPadding();
	}

	private void applyContentPadding() {
		for (View view : paddingEffectiveViews) {
			// Only the top padding changes, and the other sides keep their current values, so
			// repeating the call with the same headerHeight changes nothing.
			view.setPadding(
					view.getPaddingLeft(),
					headerHeight,
					view.getPaddingRight(),
					view.getPaddingBottom());
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child == null) return;

		if (child.getId() == R.id.ch_rootGradientHeaderCoordinator) {
			super.addView(child, index, params);
		}

		else if (child instanceof AppBarLayout) {
			// Only the first app bar is kept. It is made transparent so the gradient drawn beneath
			// shows through, it is kept out of inset fitting because this view applies insets
			// itself, and it is watched for height changes. Any later app bar is logged and not
			// added.
			if (appBarLayout == null) {
				appBarLayout = ((AppBarLayout) child);
				appBarLayout.setBackgroundColor(Color.TRANSPARENT);
				appBarLayout.setFitsSystemWindows(false);
				appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(appBarLayoutListener);
				super.addView(child, index, params);
				invalidate();
			}
			else {
				Log.e(TAG, "AppBarLayout can handle only one");
			}
		}

		else if (child instanceof NestedScrollView) {
			if (nestedScrollView == null) {
				nestedScrollView = ((NestedScrollView) child);
				nestedScrollView.setOnScrollChangeListener(this::handleNestedScroll);
				super.addView(child, index, params);
				appendPaddingEffectiveViews(child);
			}
			else {
				Log.e(TAG, "NestedScrollView can handle only one");
			}
		}

		else if (child instanceof OverlayView) {
			super.addView(child, index, params);
		}

		else {
			// Any other child is wrapped in a full-size FrameLayout. The header padding then lands
			// on the wrapper, and the child's own padding is left alone.
			FrameLayout wrapper = new FrameLayout(context);
			wrapper.addView(child, params);
			super.addView(wrapper, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			appendPaddingEffectiveViews(wrapper);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		binder = PluginSelector.bindPlugin(this::handlePlugin);
		if (appBarLayout != null) {
			ViewTreeObserver observer = appBarLayout.getViewTreeObserver();
			// Removing the listener first keeps a re-attach from registering it twice.
			observer.removeOnGlobalLayoutListener(appBarLayoutListener);
			observer.addOnGlobalLayoutListener(appBarLayoutListener);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (binder != null) {
			binder.unbind();
			binder = null;
		}
		getViewTreeObserver().removeOnGlobalLayoutListener(appBarLayoutListener);
		paddingEffectiveViews.clear();
	}

	private void refreshColor(int themeColor, int gradientColor) {
		this.themeColor = themeColor;
		this.gradientColor = gradientColor;
		applyPaint();
		invalidate();
	}

	private void refreshHeaderHeight(int height) {
		this.headerHeight = height;
		applyPaint();
		applyContentPadding();
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBackground(canvas);
	}

	public void setOnNestedScrollChangeListener(OnNestedScrollChangeListener onNestedScrollChangeListener) {
		this.onNestedScrollChangeListener = onNestedScrollChangeListener;
	}

	public void applyPaint(int height) {
		// With a zero or negative height the existing paint, if any, is kept. If no paint exists
		// yet, drawBackground draws nothing.
		if (height > 0) {
			// The gradient runs diagonally from the top-left corner to (measured width, height),
			// and the end colors are clamped beyond that line.
			LinearGradient linearGradient = new LinearGradient(
					0, 0, getMeasuredWidth(), height,
					themeColor, gradientColor, Shader.TileMode.CLAMP);

			if (backgroundPaint == null) {
				backgroundPaint = new Paint();
			}
			backgroundPaint.clearShadowLayer();
			backgroundPaint.setShader(linearGradient);
		}
	}

	public void drawBackground(Canvas canvas) {
		if (backgroundPaint != null) {
			canvas.drawRect(0, 0, getWidth(), getBackgroundHeight(), backgroundPaint);
		}
	}

	public int getBackgroundHeight() {
		if (mLastInsets != null) {
			// For example, a headerHeight of 150 and a d() of 60 give 210. With no insets recorded
			// the result is 150.
			return headerHeight + mLastInsets.d();
		}
		return headerHeight;
	}

	private void handlePlugin(Plugin plugin) {
		if (plugin != null) {
			refreshColor(plugin.getBackgroundColor(), plugin.getGradientColor());
			invalidate();
		}
	}

	private void handleAppBarLayout() {
		// Acting only when the height changes keeps each layout pass from rebuilding the paint and
		// re-padding the content.
		if (appBarLayout != null && appBarLayout.getHeight() != headerHeight) {
			refreshHeaderHeight(appBarLayout.getHeight());

			if (nestedScrollView != null && this.onNestedScrollChangeListener != null) {
				// The listener gets the current scroll offset and the new header height, so it can
				// react to a height change even when no scroll happened.
				this.onNestedScrollChangeListener.onScrollChange(nestedScrollView.getScrollY(), appBarLayout.getHeight());
			}
		}
	}

	private void handleNestedScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		if (onNestedScrollChangeListener != null) {
			onNestedScrollChangeListener.onScrollChange(scrollY, headerHeight);
		}
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		if (mLastInsets != null) {
			super.setPadding(left, top + mLastInsets.d(), right, bottom);
		} else {
			super.setPadding(left, top, right, bottom);
		}
	}
}
