/*
 * Full-screen variant of the pop-up media thumbnail: it builds full-screen video and YouTube
 * players and sizes image thumbnails to a fixed width taken from a dimension resource. Besides the
 * plain click listener it carries a full-screen listener, which is handed to each file video
 * player at the moment that player is built.
 */
package com.dordavel.channel.plugin.android.view.media_thumbnail;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.view.video_player.AbsPopUpYouTubeVideoPlayerView;
import com.dordavel.channel.plugin.android.view.video_player.AbsVideoPlayerView;
import com.dordavel.channel.plugin.android.view.video_player.FullScreenPopUpVideoPlayerView;
import com.dordavel.channel.plugin.android.view.video_player.FullScreenPopUpYouTubeVideoPlayerView;
import com.dordavel.channel.plugin.android.view.video_player.OnFullScreenPopUpClickListener;

public class FullScreenPopUpMediaThumbnailView extends AbsPopUpMediaThumbnailView {
    /**
     * Read only when a file player is created, so it must be set before setAttachment for that
     * player to receive it; players already built keep the earlier value.
     */
    private OnFullScreenPopUpClickListener onFullScreenPopUpClickListener;

    public FullScreenPopUpMediaThumbnailView(Context context) {
        super(context);
    }

    public FullScreenPopUpMediaThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenPopUpMediaThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public AbsVideoPlayerView createVideoPlayerView(Context context, String messageId, File attachment,
                                                    OnClickListener onClickListener) {
        if (attachment == null) {
            return null;
        }

        return createFullScreenPlayerView(context, messageId, attachment, onClickListener, attachment);
    }

    private FullScreenPopUpVideoPlayerView createFullScreenPlayerView(
        Context context, String messageId, File attachment, OnClickListener onClickListener, File att) {
        // Chains setUrl and setListener on the new player, passing the plain and the full-screen
        // listener together.
        return new FullScreenPopUpVideoPlayerView(context)
            .setUrl(messageId, attachment)
            .setListener(onClickListener, onFullScreenPopUpClickListener);
    }

    @Override
    public AbsVideoPlayerView createYoutubePlayerView(
        Context context, String messageId, String webPageId, String videoId, OnClickListener listener) {

        // Unlike the file player, the YouTube player gets the listener only through setVideoId,
        // not as a view click listener, and never sees the full-screen listener.
        final AbsPopUpYouTubeVideoPlayerView videoView = new FullScreenPopUpYouTubeVideoPlayerView(context);

        videoView.setVideoId(messageId, webPageId, videoId, listener);

        return videoView;
    }

    @Override
    public Point getImageSize(float width, float height) {
        // Width is fixed to this dimension and height follows the aspect ratio, truncated to int:
        // with a size of 300 px, a 400 by 200 image gives a 300 by 150 box.
        final int size = ResUtils.getDimen(getContext(), R.dimen.ch_popup_full_screen_attachment_max_height);

        return new Point(size, (int) (size * (height / width)));
    }

    public void setOnFullScreenPopUpClickListener(OnFullScreenPopUpClickListener onFullScreenPopUpClickListener) {
        this.onFullScreenPopUpClickListener = onFullScreenPopUpClickListener;
    }
}
