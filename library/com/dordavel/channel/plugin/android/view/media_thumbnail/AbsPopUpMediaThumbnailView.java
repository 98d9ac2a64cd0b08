/*
 * Turns either a file attachment or a web page of a message into a pop-up media preview. It fills
 * the inherited thumbnail with an image and, for video content, attaches a player view built by
 * the subclass. setAttachment and setWebPage each reset the view and keep only one of the two
 * sources, so onPlayClick sees at most one of them. Subclasses pick the player type and the
 * thumbnail size through the three abstract methods. The click listener must be set before either
 * setter, because onPlayClick does nothing without it and the setters rely on it to attach players
 * at once.
 */
package com.dordavel.channel.plugin.android.view.media_thumbnail;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.WebPage;
import com.dordavel.channel.plugin.android.util.UriUtils;
import com.dordavel.channel.plugin.android.view.video_player.AbsVideoPlayerView;

public abstract class AbsPopUpMediaThumbnailView extends MediaThumbnailView {

    /**
     * Message the current media belongs to; clear() leaves it in place and only the setters
     * overwrite it.
     */
    private String messageId;
    private File attachment = null;
    private WebPage webPage;

    private Context context;
    private OnClickListener listener;

    public AbsPopUpMediaThumbnailView(Context context) {
        super(context);

        init(context);
    }

    public AbsPopUpMediaThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public AbsPopUpMediaThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public abstract AbsVideoPlayerView createVideoPlayerView(Context context, String messageId,
                                                             File attachment,
                                                             OnClickListener onClickListener);

    public abstract AbsVideoPlayerView createYoutubePlayerView(
        Context context, String messageId, String webPageId, String videoId, OnClickListener listener);

    public abstract Point getImageSize(float width, float height);

    private void init(Context context) {
        this.context = context;
    }

    /**
     * Drops both media sources after the inherited reset, so a later onPlayClick builds nothing.
     */
    @Override
    public void clear() {
        super.clear();

        this.attachment = null;
        this.webPage = null;
    }

    /**
     * A view detached from the window is reset, so once reattached it shows nothing until a setter
     * runs again.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        clear();
    }

    public void setOnPopupClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlayClick() {
        // Without a message id or a listener no player is built and the inherited play handling is
        // not run.
        if (messageId == null || listener == null) {
            return;
        }

        // For any page with an id and a url the inherited play handling runs, but a player is
        // appended only when the publisher is exactly "YouTube" and a video id can be parsed from
        // the url.
        if (webPage != null && webPage.getId() != null && webPage.getUrl() != null) {
            super.onPlayClick();

            final String videoId = UriUtils.getYouTubeVideoId(webPage.getUrl());

            if ("YouTube".equals(webPage.getPublisher()) && videoId != null) {
                appendVideoView(createYoutubePlayerView(context, messageId, webPage.getId(), videoId, listener));
            }
        }

        // The subclass may return null for the file player, in which case nothing is appended.
        if (attachment != null) {
            super.onPlayClick();

            final AbsVideoPlayerView videoView = createVideoPlayerView(context, messageId, attachment, listener);
            if (videoView != null) {
                appendVideoView(videoView);
            }
        }
    }

    public void setAttachment(String messageId, File attachment) {
        clear();
        webPage = null;

        this.messageId = messageId;
        this.attachment = attachment;

        // Attachments without a message id or url keep the fields set but show nothing.
        if (messageId == null || attachment.getUrl() == null) {
            return;
        }

        // Videos start the player straight away instead of showing a thumbnail; files that are
        // neither video nor image show nothing.
        if (attachment.isVideo()) {
            onPlayClick();
        } else if (attachment.isImage()) {
            // The subclass fixes one side of the box and scales the other by the file's aspect
            // ratio; the same size picks the thumbnail URL and the displayed size.
            Point imageSize = getImageSize(attachment.getWidth(), attachment.getHeight());
            /** Display thumbnail as attachment image */
            setImage(
                attachment.getThumbnailURL(imageSize), imageSize.x, imageSize.y
            );
        }
    }

    public void setWebPage(String messageId, WebPage webPage) {
        clear();
        attachment = null;
        this.messageId = messageId;
        this.webPage = webPage;

        // The preview image is set for every page; only YouTube pages also get the play button and
        // an immediate player.
        setImage(webPage.getPreviewUrl());
        if ("YouTube".equals(webPage.getPublisher())) {
            activatePlayButton();
            onPlayClick();
        }
    }
}
