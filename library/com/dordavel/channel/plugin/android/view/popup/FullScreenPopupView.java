/*
 * Shows a message as a full-screen popup. The base popup renders the message first. This class
 * then reports a marketing view event, adds a file row when the primary file cannot be previewed,
 * and sizes the media area from the media's width and height. Taps on the media thumbnail are
 * reported as marketing click events for the message currently held in item.
 */
package com.dordavel.channel.plugin.android.view.popup;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.action.MarketingAction;
import com.dordavel.channel.plugin.android.model.entity.Previewable;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.view.media_thumbnail.FullScreenPopUpMediaThumbnailView;

import java.util.Locale;

public class FullScreenPopupView extends BasePopupView {

  public FullScreenPopupView(Context context) {
    super(context);
  }

  public FullScreenPopupView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FullScreenPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public int getLayoutId() {
    return R.layout.ch_plugin_view_push_full_screen;
  }

  /**
   * The cast in this method only succeeds if the layout's media view is a
   * FullScreenPopUpMediaThumbnailView, and its click listener sends a click event through
   * sendClick.
   */
  @Override public void init(Context context) {
    super.init(context);
    ((FullScreenPopUpMediaThumbnailView) viewPopUpMedia).setOnFullScreenPopUpClickListener(this::sendClick);
  }

  @Override public void resetView() {
    super.resetView();
  }

  @Override public int getDefaultTextMaxLine() {
    return 8;
  }

  @Override public int getAttachmentTextMaxLine() {
    return 4;
  }

  @Override public void show(Message item) {
    super.show(item);
    MarketingAction.sendViewEvent(item.getMarketing());

    File primaryFile = item.getPrimaryFile();
    // The row is shown only for a primary file that exists and is not previewable, and it gets the
    // total file count: a non-previewable primary among 3 files passes 3. In every other case its
    // visibility is left as it was.
    if (primaryFile != null && !primaryFile.isPreviewable()) {
      viewFileRow.setVisibility(VISIBLE);
      viewFileRow.setFile(primaryFile, item.getFiles().size());
    }
  }

  @Override public void setMediaSize(Previewable previewable) {
    // A zero height would make the ratio below divide by zero, so the view returns early and keeps
    // its previous ratio.
    if (previewable.getHeight() == 0) return;

    // clamp the media aspect ratio between 1:1 and 16:9
    float ratio = previewable.getWidth().floatValue() / previewable.getHeight();
    String ratioString;
    // For example, 500x1000 gives 0.5 and becomes 1:1, 2000x1000 gives 2.0 and becomes 16:9, and
    // 800x600 gives about 1.33 and is kept as 800:600.
    if (ratio < 1f) {
      ratioString = "1:1";
    } else if (ratio > 16f / 9f) {
      ratioString = "16:9";
    } else {
      ratioString = String.format(Locale.ENGLISH, "%d:%d", previewable.getWidth(), previewable.getHeight());
    }
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewPopUpMedia.getLayoutParams();
    layoutParams.dimensionRatio = ratioString;
  }

  private void sendClick() {
    // Does nothing when no message is held, and it passes null as the second argument of
    // sendClickEvent.
    if (item != null) MarketingAction.sendClickEvent(item.getMarketing(), null);
  }
}
