/*
 * Bubble-style pop-up card: it uses the bubble layout, limits text to one or two lines and shapes
 * the media box by the file's aspect ratio, between square and 16:9. It shows a file row for files
 * that cannot be previewed or that come without text.
 */
package com.dordavel.channel.plugin.android.view.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.entity.Previewable;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.Message;

import java.util.Locale;

public class BubblePopupView extends BasePopupView {

    public BubblePopupView(Context context) {
        super(context);
    }

    public BubblePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubblePopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ch_plugin_view_push_bubble;
    }

    @Override
    public int getDefaultTextMaxLine() {
        // A single line when the primary file is shown as a file row instead of a preview
        File primaryFile = item != null ? item.getPrimaryFile() : null;
        if (primaryFile != null && !primaryFile.isPreviewable()) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getAttachmentTextMaxLine() {
        // Attachments use the same limit, so a message with a previewable file still gets two
        // lines.
        return getDefaultTextMaxLine();
    }

    @Override
    public void setMediaSize(Previewable file) {
        // The avatar is hidden whenever media is sized, overriding bindProfileData, which ran
        // earlier and showed it.
        avatarPopup.setVisibility(View.GONE);
        // With a zero height the previous ratio stays, and no division takes place.
        if (file.getHeight() != 0) {
            final float ratio = (float) file.getWidth() / (float) file.getHeight();
            final float threshold = 16.0f / 9.0f;

            // The cast requires the media view to sit in a ConstraintLayout in this layout.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewPopUpMedia.getLayoutParams();
            // Portrait boxes become square, anything wider than 16:9 is capped at 16:9, and in
            // between the real size is used: 600 by 800 gives "1:1", 1920 by 800 gives "16:9", 800
            // by 600 gives "800:600".
            if (ratio < 1.0f) {
                params.dimensionRatio = "1:1";
            } else if (ratio > threshold) {
                params.dimensionRatio = "16:9";
            } else {
                params.dimensionRatio = String.format(Locale.ENGLISH, "%d:%d", file.getWidth(), file.getHeight());
            }
        }
    }

    @Override
    public void show(Message item) {
        super.show(item);
        File primaryFile = item.getPrimaryFile();

        if (primaryFile != null) {
            // Runs after super.show, which hid the file row; the row, with the file count, appears
            // for files that cannot be previewed or when the message has no text blocks.
            if (!primaryFile.isPreviewable() || !item.hasBlocks()) {
                viewFileRow.setVisibility(View.VISIBLE);
                viewFileRow.setFile(primaryFile, item.getFiles().size());
            }
        }
    }
}
