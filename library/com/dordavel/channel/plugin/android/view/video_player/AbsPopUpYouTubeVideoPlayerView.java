/*
 * Base for popup views that play a YouTube video inside an embedded player view. setVideoId tags
 * the view, hides the player UI, and loads the video muted from the last saved second once the
 * player is ready. It also forwards state and time callbacks to the base class and to a progress
 * bar. The ready player is stored so onVideoPaused can pause it, and clear releases the player
 * view.
 */
package com.dordavel.channel.plugin.android.view.video_player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.view.youtube.player.PlayerConstants;
import com.dordavel.channel.plugin.android.view.youtube.player.YouTubePlayer;
import com.dordavel.channel.plugin.android.view.youtube.player.listener.AbstractYouTubePlayerListener;
import com.dordavel.channel.plugin.android.view.youtube.player.views.CHYouTubePlayerView;

abstract public class AbsPopUpYouTubeVideoPlayerView extends AbsVideoPlayerView {
  public YouTubePlayer youTubePlayer;
  private CHYouTubePlayerView playerYouTube;
  private ProgressBar progressBar;
  private View viewClickCover;

  /**
   * Used from the constructor, so implementations must not rely on subclass fields.
   */
  abstract public int getLayoutId();

  public AbsPopUpYouTubeVideoPlayerView(Context context) {
    super(context);
    init(context);
  }

  public AbsPopUpYouTubeVideoPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public AbsPopUpYouTubeVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater.from(context).inflate(getLayoutId(), this);
    playerYouTube = findViewById(R.id.ch_playerYouTube);
    progressBar = findViewById(R.id.ch_progressYoutube);
    viewClickCover = findViewById(R.id.ch_viewClickCover);
  }

  public void setVideoId(String messageId, String fileId, String videoId, OnClickListener onClickListener) {
    // The id joins all three values: "m1", "f9" and "abc" give "m1:f9:abc".
    super.setId(String.format("%s:%s:%s", messageId, fileId, videoId));

    // Clicks are taken by the cover view; a null listener leaves any earlier listener in place.
    if (onClickListener != null) viewClickCover.setOnClickListener(onClickListener);
    if (playerYouTube != null) {
      playerYouTube.getPlayerUiController().showUi(false);
      // Loading waits until the player is ready, so youTubePlayer stays null until then and
      // onVideoPaused skips it.
      playerYouTube.getYouTubePlayerWhenReady(youTubePlayer -> loadVideoWhenReady(videoId, youTubePlayer));
      playerYouTube.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
        @Override public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
          // Buffering counts as playing, so a stall is not reported as a pause.
          boolean isPlaying = state == PlayerConstants.PlayerState.PLAYING || state == PlayerConstants.PlayerState.BUFFERING;
          changeVideoState(isPlaying);
        }

        @Override public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
          try {
            // Progress is in whole seconds (12.9 becomes 12), matching the max set from the
            // duration; exceptions here are swallowed.
            progressBar.setProgress((int) second);
            changeVideoPosition((long) second);
          } catch (Exception ignored) {}
        }

        @Override public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
          // The max is in whole seconds: a 95.6 s video sets a max of 95.
          progressBar.setMax((int) duration);
        }
      });
    }
  }

  private void loadVideoWhenReady(String videoId, YouTubePlayer youTubePlayer) {
    this.youTubePlayer = youTubePlayer;
    // Muting comes before loading, so playback starts silent.
    this.youTubePlayer.mute();
    this.youTubePlayer.loadVideo(videoId, getLatestSeconds());
  }

  @Override public void clear() {
    super.clear();
    if (playerYouTube != null) playerYouTube.release();
  }

  @Override public void onVideoPaused() {
    if (youTubePlayer != null) {
      youTubePlayer.pause();
    }
  }
}
