/*
 * Popup video player for bubble popups; it supplies its own layout and otherwise uses the base
 * player behaviour.
 */
package com.dordavel.channel.plugin.android.view.video_player;

import android.content.Context;
import android.util.AttributeSet;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.rest.File;

public class BubblePopUpVideoPlayerView extends AbsPopUpVideoPlayerView {
  public BubblePopUpVideoPlayerView(Context context) {
    super(context);
  }

  public BubblePopUpVideoPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BubblePopUpVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public int getLayoutId() {
    return R.layout.ch_view_popup_bubble_video_player;
  }

  /**
   * Narrows the return type so chained calls keep the bubble type.
   */
  @Override public BubblePopUpVideoPlayerView setUrl(String id, File file) {
    super.setUrl(id, file);
    return this;
  }
}
