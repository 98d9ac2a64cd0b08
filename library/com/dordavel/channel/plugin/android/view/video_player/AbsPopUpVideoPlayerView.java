/*
 * Base for popup video views that play a file URL. setUrl builds a new player for the file,
 * attaches it to the player view, loads the URL with the session token as a request header, and
 * starts from the last saved second. A player-state listener starts a once-a-second sampler while
 * playing. Each sample converts the position to seconds for the base class and to a percentage for
 * the progress bar. clear stops the sampler and drops the player.
 */
package com.dordavel.channel.plugin.android.view.video_player;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.com.google.android.exoplayer2.ui.PlayerView;
import com.dordavel.rx.schedulers.Schedulers;

import d3.k_2;

import ec.f_2;

import media.c0_2;
import media.g_2;
import media.i_2;
import media.w_2;

import java.util.concurrent.TimeUnit;

import kf.r_2;

import md.a_2;
import md.c_2;

import nc.e_2;

import pd.l_2;
import pd.m_2;
import pd.n_2;

abstract public class AbsPopUpVideoPlayerView extends AbsVideoPlayerView {

  public c0_2 exoPlayer;
  public PlayerView playerAttachment;
  private Context context;
  /**
   * Once-a-second sampling subscription; after unbindVideoProgress it may be unsubscribed but
   * still non-null.
   */
  private r_2 videoProgressSubscription;
  private ProgressBar progressBar;

  /**
   * Called from the constructor before subclass fields are initialized, so implementations must
   * not depend on those fields.
   */
  abstract public int getLayoutId();

  public AbsPopUpVideoPlayerView(Context context) {
    super(context);
    init(context);
  }

  public AbsPopUpVideoPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public AbsPopUpVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    this.context = context;

    LayoutInflater.from(context).inflate(getLayoutId(), this);
    playerAttachment = findViewById(R.id.ch_playerAttachment);
  }

  public AbsPopUpVideoPlayerView setUrl(String id, File file) {
    // The id combines both values: message "m1" and file "f9" give "m1:f9".
    setId(String.format("%s:%s", id, file.getId()));

    // Looked up here rather than in init; a layout without it leaves this null, which the progress
    // code checks.
    progressBar = findViewById(R.id.ch_popupPlayerProgress);

    c_2 trackSelector = new c_2(new a_2.a_3());
    // Each call builds a new player and assigns it to exoPlayer.
    exoPlayer = i_2.a(context, new g_2(context), trackSelector);
    exoPlayer.Q();
    exoPlayer.c.h.add(new w_2.a_2() {
      @Override public void z(boolean playWhenReady, int state) {
        // Sampling runs only while playWhenReady is true; otherwise the sampler stops and the
        // progress bar is hidden.
        changeVideoState(playWhenReady);
        if (playWhenReady) {
          bindVideoProgress();
        } else {
          unbindVideoProgress();
        }

        // playback ended: rewind to the start and pause
        if (state == 4) {
          // The null check covers callbacks that arrive after clear has dropped the player.
          if (exoPlayer != null) {
            exoPlayer.E(0L);
            exoPlayer.m(false);
          }
        }
      }
    });
    playerAttachment.setPlayer(exoPlayer);
    playerAttachment.setResizeMode(4);

    n_2 dataSourceFactory = new l_2(qd.s_2.n(context, "ChannelTalkSDK"));
    // The current JWT from GlobalStore is sent as the x-session header on media requests.
    dataSourceFactory.a.b("x-session", GlobalStore.get().jwt.get());
    bd.f_2 mediaSource = new bd.f_2(Uri.parse(file.getUrl()),
      dataSourceFactory, new e_2(), new m_2(), null, 1048576, null, null);
    exoPlayer.G(mediaSource);

    exoPlayer.m(true);

    // Starts from the last saved second converted to milliseconds: 12 s becomes 12000 ms.
    exoPlayer.E(getLatestSeconds() * TimeUnit.SECONDS.toMillis(1));
    // Uses 0.0f, the same value the full-screen subclass passes for its off state.
    exoPlayer.O(0.0f);
    return this;
  }

  private void bindVideoProgress() {
    // Skips creation when a live sampler exists, so repeated play callbacks don't stack
    // subscriptions.
    if (videoProgressSubscription == null || videoProgressSubscription.isUnsubscribed()) {
      unbindVideoProgress();

      videoProgressSubscription = kf.h_2
          .d(1000, TimeUnit.MILLISECONDS).i().l(Schedulers.computation())
          .g(mf.a_2.a())
          .k(this::onProgressSample);
    }
  }

  private void onProgressSample(Long sample) {
    // The tick value is ignored; the position is read from the player, and a null position is
    // skipped.
    Long position = (Long) f_2.c(exoPlayer).b(k_2.K).a;
    if (position != null) onPositionChanged(position);
  }

  private void unbindVideoProgress() {
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
    dispose(videoProgressSubscription);
  }

  private void onPositionChanged(Long position) {
    // Converts to whole seconds, truncated: 12750 ms gives 12.
    long currentTime = position / TimeUnit.SECONDS.toMillis(1);
    changeVideoPosition(currentTime);
    // Passes the position in milliseconds, even though the parameter is named duration.
    onDurationChange(position);
  }

  private void onDurationChange(long duration) {
    Long length = null;
    if (exoPlayer != null) {
      exoPlayer.Q();
      length = exoPlayer.c.u();
    }
    // The bar changes only for a nonnegative position and a positive length. For example, 12750 of
    // 51000 ms gives 25, and a position past the length gives 100.
    if (progressBar != null && duration >= 0 && length != null && length > 0) {
      progressBar.setVisibility(View.VISIBLE);
      if (duration <= length) {
        progressBar.setProgress(Math.max(0, (int) (100 * duration / length)));
      } else {
        progressBar.setProgress(100);
      }
    }
  }

  @Override public void clear() {
    super.clear();
    dispose(videoProgressSubscription);
    videoProgressSubscription = null;
    if (exoPlayer != null) {
      // Dropping the reference makes the null checks in the listener and in onVideoPaused skip the
      // old player.
      exoPlayer.H();
      exoPlayer = null;
    }
  }

  @Override public void onVideoPaused() {
    if (exoPlayer != null) {
      exoPlayer.m(false);
    }
  }

  public void dispose(r_2 subscription) {
    // Accepts null and already-unsubscribed subscriptions, so repeated calls do nothing.
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }

  @Override public void setOnClickListener(OnClickListener l) {
    // Clicks go to the player view; subclasses calling super.setOnClickListener land here too.
    playerAttachment.setOnClickListener(l);
  }
}
