/*
 * Bubble-style variant of the pop-up media thumbnail: it builds bubble video and YouTube players
 * wired to the given click listener and sizes image thumbnails to a fixed height taken from a
 * dimension resource.
 */
package com.dordavel.channel.plugin.android.view.media_thumbnail;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.view.video_player.AbsPopUpVideoPlayerView;
import com.dordavel.channel.plugin.android.view.video_player.AbsVideoPlayerView;
import com.dordavel.channel.plugin.android.view.video_player.BubblePopUpVideoPlayerView;
import com.dordavel.channel.plugin.android.view.video_player.BubblePopUpYouTubeVideoPlayerView;

public class BubblePopUpMediaThumbnailView extends AbsPopUpMediaThumbnailView {
    public BubblePopUpMediaThumbnailView(Context context) {
        super(context);
    }

    public BubblePopUpMediaThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubblePopUpMediaThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public AbsVideoPlayerView createVideoPlayerView(Context context, String messageId, File attachment,
                                                    OnClickListener onClickListener) {
        // A null attachment yields no player, and the caller then appends nothing.
        if (attachment == null) {
            return null;
        }

        final AbsPopUpVideoPlayerView videoView = new BubblePopUpVideoPlayerView(context).setUrl(messageId, attachment);

        videoView.setOnClickListener(onClickListener);

        return videoView;
    }

    @Override
    public AbsVideoPlayerView createYoutubePlayerView(
        Context context, String messageId, String webPageId, String videoId, OnClickListener listener) {

        final BubblePopUpYouTubeVideoPlayerView videoView = new BubblePopUpYouTubeVideoPlayerView(context);

        // The listener reaches the YouTube player twice: through setVideoId and as the view's own
        // click listener.
        videoView.setVideoId(messageId, webPageId, videoId, listener);
        videoView.setOnClickListener(listener);

        return videoView;
    }

    @Override
    public Point getImageSize(float width, float height) {
        // Height is fixed to this dimension and width follows the file's aspect ratio, truncated
        // to int: with a size of 100 px, a 300 by 200 image gives a 150 by 100 box.
        final int size = ResUtils.getDimen(getContext(), R.dimen.ch_popup_bubble_attachment_min_width);

        return new Point((int) (size * (width / height)), size);
    }
}
