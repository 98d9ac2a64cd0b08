/*
 * A full-screen pop-up YouTube player view that supplies its own layout and keeps two mutually
 * exclusive volume buttons in sync with the player's mute state. Each constructor runs init after
 * the superclass constructor. init wires the buttons and starts muted. applyVolumeButton mutes or
 * unmutes the inherited player if one exists, swaps button visibility and reports the new state
 * through changeVideoVolumeState.
 */
package com.dordavel.channel.plugin.android.view.video_player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.extension.Views;
import com.dordavel.channel.plugin.android.view.youtube.player.YouTubePlayer;

public class FullScreenPopUpYouTubeVideoPlayerView extends AbsPopUpYouTubeVideoPlayerView {

    /**
     * Made visible while sound is on; its visibility is always set opposite to
     * buttonVideoVolumeOff.
     */
    private View buttonVideoVolumeOn;
    private View buttonVideoVolumeOff;

    public FullScreenPopUpYouTubeVideoPlayerView(Context context) {
        super(context);
        init();
    }

    public FullScreenPopUpYouTubeVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullScreenPopUpYouTubeVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ch_view_popup_fullscreen_youtube_video_player;
    }

    private void applyVolumeButton(boolean isVolumeOn) {
        // The field is read once into a local, so the null check and the mute or unmute call act
        // on the same player.
        YouTubePlayer youTubePlayer = this.youTubePlayer;
        if (youTubePlayer != null) {
            if (isVolumeOn) {
                youTubePlayer.unMute();
            } else {
                youTubePlayer.mute();
            }
        }
        // These lines run even when there is no player yet, so the buttons and reported state
        // still change.
        Views.setVisibility(buttonVideoVolumeOn, isVolumeOn);
        Views.setVisibility(buttonVideoVolumeOff, !isVolumeOn);
        changeVideoVolumeState(isVolumeOn);
    }

    private void init() {
        buttonVideoVolumeOn = findViewById(R.id.ch_buttonVideoVolumeOn);
        buttonVideoVolumeOff = findViewById(R.id.ch_buttonVideoVolumeOff);

        // The "volume on" button mutes, the "volume off" button unmutes
        buttonVideoVolumeOn.setOnClickListener(this::volumeOffClicked);
        buttonVideoVolumeOff.setOnClickListener(this::volumeOnClicked);

        // Every new instance starts in the muted state.
        applyVolumeButton(false);
    }

    /**
     * Click handler of the volume-on button, which turns sound off.
     */
    private void volumeOffClicked(View view) {
        applyVolumeButton(false);
    }

    private void volumeOnClicked(View view) {
        applyVolumeButton(true);
    }

}
