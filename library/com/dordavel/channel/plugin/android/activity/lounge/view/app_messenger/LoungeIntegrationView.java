/*
 * Lays out contact buttons as a centered grid of fixed-size square cells. onMeasure and onLayout
 * both derive, from the width minus padding, how many buttonSize cells fit in a row with spacing
 * between them. onMeasure sizes each child to exactly buttonSize and sums the row heights.
 * onLayout spreads the children evenly over the rows and centers each row. setAppMessengers
 * rebuilds the children from a contact list, handing each button the listener held at that moment.
 */
package com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.entity.Contact;
import com.dordavel.channel.plugin.android.util.ResUtils;

import java.util.List;

public class LoungeIntegrationView extends ViewGroup {
    private Context context;
    private int buttonSize;
    private int spacing;
    private OnIntegrationClickListener listener;

    public LoungeIntegrationView(Context context) {
        super(context);
        init(context);
    }

    public LoungeIntegrationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoungeIntegrationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        buttonSize = ResUtils.getDimen(context, R.dimen.ch_app_messenger_button_size);
        spacing = ResUtils.getDimen(context, R.dimen.ch_lounge_integration_button_space);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        final int width = r - l - getPaddingLeft() - getPaddingRight();

        if (count > 0) {
            // n cells fit when n*buttonSize + (n-1)*spacing <= width, hence the spacing added to
            // both sides. At least one column is used, so a narrow width never divides by zero.
            // Example: width 300, buttonSize 60 and spacing 20 give 320 / 80 = 4 columns.
            final int possibleColumnCount = Math.max(1, (width + spacing) / (buttonSize + spacing));
            final int rowCount = (count / possibleColumnCount) + ((count % possibleColumnCount) > 0 ? 1 : 0);
            // Children are spread evenly rather than filling rows greedily: the first
            // extraColumnCount rows get one more. With 7 children and 4 columns, rowCount is 2,
            // averageColumnCount 3 and extraColumnCount 1, so the rows hold 4 and 3.
            final int averageColumnCount = count / rowCount;
            final int extraColumnCount = count % rowCount;

            for (int row = 1, childIndexOffset = 0; row <= rowCount; row++) {
                final int columnCount = averageColumnCount + (extraColumnCount >= row ? 1 : 0);
                // Half the unused width goes on the left to center the row; for the 3-button row
                // above, (300 - 180 - 40) / 2 = 40 pixels.
                final int extraSpace = (width - buttonSize * columnCount - (columnCount - 1) * spacing) / 2;
                final int left = getPaddingLeft() + extraSpace;
                final int top = getPaddingTop() + ((buttonSize + spacing) * (row - 1));

                for (int column = 0; column < columnCount; column++) {
                    final View view = getChildAt(column + childIndexOffset);

                    view.layout(
                        left + ((buttonSize + spacing) * column),
                        top,
                        left + ((buttonSize + spacing) * column) + buttonSize,
                        top + buttonSize);
                }
                // Children are placed in child order, row by row, so the offset advances past the
                // ones just placed.
                childIndexOffset += columnCount;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();

        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The spec size is used whatever its mode, and the measured width is that full size,
            // so a layout at this width gives onLayout the same column count.
            final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            final int possibleColumnCount = Math.max(1, (width + spacing) / (buttonSize + spacing));
            final int rowCount = count / possibleColumnCount + ((count % possibleColumnCount) > 0 ? 1 : 0);
            final int height =
                getPaddingTop()
                    + buttonSize * rowCount
                    + spacing * Math.max(0, rowCount - 1)
                    + getPaddingBottom();

            final int buttonSizeSpec = MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY);

            for (int i = 0; i < count; i++) {
                // Each child is forced to exactly buttonSize square, matching the cell onLayout
                // gives it.
                getChildAt(i).measure(buttonSizeSpec, buttonSizeSpec);
            }

            setMeasuredDimension(
                getPaddingLeft() + width + getPaddingRight(),
                height
            );
        }
    }

    public void setAppMessengers(List<Contact> appMessengers) {
        removeAllViews();

        for (Contact messenger : appMessengers) {
            // The listener is passed when each button is built, so setListener must come before
            // this call; changing the field later does not reach existing buttons.
            addView(new LoungeAppButtonView(context, messenger, listener));
        }
    }

    public void setListener(OnIntegrationClickListener listener) {
        this.listener = listener;
    }
}
