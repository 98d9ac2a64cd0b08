/*
 * Sets textView to a string resource, then finds viewId inside view and fails, using str as the
 * message label, when no such child exists.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class ViewBinder {
	public static View setTextAndFindView(TextView textView, int textResId, View view, int viewId, String str) {
		textView.setText(textResId);
		View viewFindViewById = view.findViewById(viewId);
		Intrinsics.checkNotNullExpressionValue(viewFindViewById, str);
		return viewFindViewById;
	}
}
