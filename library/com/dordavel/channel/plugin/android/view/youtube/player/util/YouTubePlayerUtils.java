/*
 * Chooses between starting playback and only queuing a video, depending on whether the host is
 * resumed. The Lifecycle overload derives that flag and delegates to the boolean overload, which
 * calls loadVideo or cueVideo.
 */
package com.dordavel.channel.plugin.android.view.youtube.player.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.dordavel.channel.plugin.android.view.youtube.player.YouTubePlayer;

public class YouTubePlayerUtils {
    public static void loadOrCueVideo(
            YouTubePlayer youTubePlayer,
            Lifecycle lifecycle,
            String videoId, float startSeconds
    ) {
        // The cast accepts only a LifecycleRegistry; any other Lifecycle throws
        // ClassCastException. Only RESUMED counts, so STARTED gives false and the video is cued.
        boolean isResumed = ((LifecycleRegistry) lifecycle).getCurrentState() == Lifecycle.State.RESUMED;
        loadOrCueVideo(youTubePlayer, isResumed, videoId, startSeconds);
    }

    public static void loadOrCueVideo(
            YouTubePlayer youTubePlayer,
            boolean isResumed,
            String videoId, float startSeconds
    ) {
        if (isResumed) {
            youTubePlayer.loadVideo(videoId, startSeconds);
        } else {
            youTubePlayer.cueVideo(videoId, startSeconds);
        }
    }
}
