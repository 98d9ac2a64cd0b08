/*
 * FrameLayout that measures itself at a 16:9 height derived from the width when its layout height
 * is wrap_content, and like a plain FrameLayout otherwise. The shorter constructors chain to the
 * three-argument one with null attributes and a zero default style.
 */
package youtube;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // A wrap_content height is replaced by a 16:9 height derived from the width.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer math rounds down: a 1080-pixel width gives 1080 * 9 / 16 = 607 pixels as an
        // EXACTLY height, and the width spec passes through unchanged.
        super.onMeasure(
                widthMeasureSpec,
                getLayoutParams().height == LayoutParams.WRAP_CONTENT
                        ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 9 / 16, MeasureSpec.EXACTLY)
                        : heightMeasureSpec
        );
    }
}
