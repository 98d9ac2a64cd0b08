/*
 * Full-screen popup video player that adds volume on and off buttons to the base player. Each new
 * URL starts in the off state. Clicking a button flips the state, shows the other button, reports
 * the state to the base class and notifies the full-screen listener. setListener routes ordinary
 * clicks to the player view.
 */
package com.dordavel.channel.plugin.android.view.video_player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.extension.Views;
import com.dordavel.channel.plugin.android.model.rest.File;

import kf.r_2;

public class FullScreenPopUpVideoPlayerView extends AbsPopUpVideoPlayerView {
  private View buttonVideoVolumeOn;
  private View buttonVideoVolumeOff;

  private OnFullScreenPopUpClickListener listener;

  private r_2 hideControllerSubscription;

  public FullScreenPopUpVideoPlayerView(Context context) {
    super(context);
    init();
  }

  public FullScreenPopUpVideoPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FullScreenPopUpVideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  @Override public int getLayoutId() {
    return R.layout.ch_view_popup_fullscreen_video_player;
  }

  /**
   * Runs after the base constructor has inflated the layout, so both buttons must exist in it.
   */
  private void init() {
    buttonVideoVolumeOn = findViewById(R.id.ch_buttonVideoVolumeOn);
    buttonVideoVolumeOff = findViewById(R.id.ch_buttonVideoVolumeOff);
    buttonVideoVolumeOn.setOnClickListener(this::onVolumeOnClick);
    buttonVideoVolumeOff.setOnClickListener(this::onVolumeOffClick);
  }

  public FullScreenPopUpVideoPlayerView setUrl(String id, File file) {
    super.setUrl(id, file);
    // Called after super.setUrl, so the new player exists and receives the off value.
    applyVolumeButton(false);
    return this;
  }

  public FullScreenPopUpVideoPlayerView setListener(OnClickListener onClickListener, OnFullScreenPopUpClickListener onFullScreenPopUpClickListener) {
    // Reaches the base override, so the click goes to the player view.
    super.setOnClickListener(onClickListener);
    listener = onFullScreenPopUpClickListener;
    return this;
  }

  @Override public void clear() {
    super.clear();
    dispose(hideControllerSubscription);
    hideControllerSubscription = null;
  }

  private void applyVolumeButton(boolean isOn) {
    // Before setUrl there is no player, so only the buttons and the reported state change.
    if (exoPlayer != null) {
      exoPlayer.O(isOn ? 1.0f : 0.0f);
    }
    // Exactly one of the two buttons is visible.
    Views.setVisibility(buttonVideoVolumeOn, isOn);
    Views.setVisibility(buttonVideoVolumeOff, !isOn);

    changeVideoVolumeState(isOn);
  }

  // the "volume on" button is shown while sound plays, so clicking it mutes
  private void onVolumeOnClick(View view) {
    applyVolumeButton(false);
    if (listener != null) listener.onFullScreenPopUpClick();
  }

  /**
   * The off button is visible while muted, so clicking it turns sound on.
   */
  private void onVolumeOffClick(View view) {
    applyVolumeButton(true);
    if (listener != null) listener.onFullScreenPopUpClick();
  }
}
