/*
 * Routes clicks from chat, profile, media, dialog and player views to static handlers, with one
 * ClickHandler2 instance per target. Each of the 22 constructors stores one target and writes a
 * distinct kind from 2 to 23. onClick switches on that kind, casts target back to the
 * constructor's parameter type and calls the matching handler with the target and the clicked
 * view. Both fields are final and assigned only in constructors, so an instance's route is fixed
 * once it is created.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.dordavel.channel.plugin.android.activity.chat.view.profilebot.ProfileBotInputDateView;
import com.dordavel.channel.plugin.android.activity.chat.view.profilebot.ProfileBotInputNumberView;
import com.dordavel.channel.plugin.android.activity.chat.view.profilebot.ProfileBotInputStringView;
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.TranslationContentView;
import com.dordavel.channel.plugin.android.activity.chat.viewholder.ProfileBotMessageHolder;
import com.dordavel.channel.plugin.android.activity.chats.ChatsActivity;
import com.dordavel.channel.plugin.android.activity.common.error.ErrorRefreshView;
import com.dordavel.channel.plugin.android.activity.common.navigation.NavigationView;
import com.dordavel.channel.plugin.android.activity.common.powered_by.ChannelPoweredByView;
import com.dordavel.channel.plugin.android.activity.download.DownloadActivity;
import com.dordavel.channel.plugin.android.activity.profile.EditProfileActivity;
import com.dordavel.channel.plugin.android.activity.profile.view.EditProfileNumberView;
import com.dordavel.channel.plugin.android.activity.profile.view.EditProfileStringView;
import com.dordavel.channel.plugin.android.activity.video.VideoViewerActivity;
import com.dordavel.channel.plugin.android.activity.webview.CHWebViewActivity;
import com.dordavel.channel.plugin.android.view.button.MaskImageButton;
import com.dordavel.channel.plugin.android.view.dialog.BaseDialog;
import com.dordavel.channel.plugin.android.view.dialog.DatetimeDialog;
import com.dordavel.channel.plugin.android.view.media_thumbnail.AttachmentMediaThumbnailView;
import com.dordavel.channel.plugin.android.view.media_thumbnail.FileAttachmentView;
import com.dordavel.channel.plugin.android.view.media_thumbnail.MediaThumbnailView;
import com.dordavel.channel.plugin.android.view.youtube.player.views.LegacyYouTubePlayerView;
import com.dordavel.channel.plugin.android.view.youtube.ui.DefaultPlayerUiController;

/**
 * One click listener class serves many targets. The constructor sets kind, and kind decides how
 * target is cast and which handler gets the click.
 */
public final class ClickHandler2 implements View.OnClickListener {
    /**
     * Holds a value from 2 to 23, one per constructor; onClick relies on it matching the runtime
     * class of target.
     */
    public final int kind;
    /**
     * Declared as Object so a single field can hold every target type; each case in onClick
     * restores the type with a cast.
     */
    public final Object target;

    // com.dordavel.channel.plugin.android.activity.chat.view.profilebot.ProfileBotInputDateView
    public ClickHandler2(ProfileBotInputDateView profileBotInputDateView) {
        // Example: new ClickHandler2(dateView) stores kind 2, so a click reaches case 2 and calls
        // ProfileBotInputDateView.a(dateView, view).
        this.kind = 2;
        this.target = profileBotInputDateView;
    }

    // com.dordavel.channel.plugin.android.activity.chat.view.profilebot.ProfileBotInputNumberView
    public ClickHandler2(ProfileBotInputNumberView profileBotInputNumberView) {
        this.kind = 3;
        this.target = profileBotInputNumberView;
    }

    // com.dordavel.channel.plugin.android.activity.chat.view.profilebot.ProfileBotInputStringView
    public ClickHandler2(ProfileBotInputStringView profileBotInputStringView) {
        // Kinds 2 to 4 cover the three ProfileBotInput views; each has its own handler, a for the
        // date view and b for the number and string views.
        this.kind = 4;
        this.target = profileBotInputStringView;
    }

    // com.dordavel.channel.plugin.android.activity.chat.view.viewholder.TranslationContentView
    public ClickHandler2(TranslationContentView translationContentView) {
        this.kind = 5;
        this.target = translationContentView;
    }

    // com.dordavel.channel.plugin.android.activity.chat.viewholder.ProfileBotMessageHolder
    public ClickHandler2(View view) {
        // Java picks the most specific constructor, so only arguments that match no other overload
        // get kind 6.
        this.kind = 6;
        // The stored view is separate from the clicked view that onClick receives; case 6 passes
        // both to the handler.
        this.target = view;
    }

    // com.dordavel.channel.plugin.android.activity.chats.ChatsActivity
    public ClickHandler2(ChatsActivity chatsActivity) {
        // Kind 7 leads to ChatsActivity.x, while ClickHandler sends a ChatsActivity click with a
        // ChatItem to ChatsActivity.w, so the two listener classes reach different handlers on the
        // same activity.
        this.kind = 7;
        this.target = chatsActivity;
    }

    // com.dordavel.channel.plugin.android.activity.common.error.ErrorRefreshView
    public ClickHandler2(ErrorRefreshView errorRefreshView) {
        this.kind = 8;
        this.target = errorRefreshView;
    }

    // com.dordavel.channel.plugin.android.activity.common.navigation.NavigationView
    public ClickHandler2(NavigationView navigationView) {
        this.kind = 9;
        this.target = navigationView;
    }

    // com.dordavel.channel.plugin.android.activity.common.powered_by.ChannelPoweredByView
    public ClickHandler2(ChannelPoweredByView channelPoweredByView) {
        this.kind = 10;
        this.target = channelPoweredByView;
    }

    // com.dordavel.channel.plugin.android.activity.download.DownloadActivity
    public ClickHandler2(DownloadActivity downloadActivity) {
        this.kind = 11;
        this.target = downloadActivity;
    }

    // com.dordavel.channel.plugin.android.activity.profile.EditProfileActivity
    public ClickHandler2(EditProfileActivity editProfileActivity) {
        this.kind = 12;
        this.target = editProfileActivity;
    }

    // com.dordavel.channel.plugin.android.activity.profile.view.EditProfileNumberView
    public ClickHandler2(EditProfileNumberView editProfileNumberView) {
        // Kinds 13 and 14 pair with the two EditProfile views and route to EditProfileNumberView.a
        // and EditProfileStringView.b respectively.
        this.kind = 13;
        this.target = editProfileNumberView;
    }

    // com.dordavel.channel.plugin.android.activity.profile.view.EditProfileStringView
    public ClickHandler2(EditProfileStringView editProfileStringView) {
        this.kind = 14;
        this.target = editProfileStringView;
    }

    // com.dordavel.channel.plugin.android.activity.video.VideoViewerActivity
    public ClickHandler2(VideoViewerActivity videoViewerActivity) {
        this.kind = 15;
        this.target = videoViewerActivity;
    }

    // com.dordavel.channel.plugin.android.activity.webview.CHWebViewActivity
    public ClickHandler2(CHWebViewActivity cHWebViewActivity) {
        this.kind = 16;
        this.target = cHWebViewActivity;
    }

    // com.dordavel.channel.plugin.android.view.button.MaskImageButton
    public ClickHandler2(MaskImageButton maskImageButton) {
        this.kind = 17;
        this.target = maskImageButton;
    }

    // com.dordavel.channel.plugin.android.view.dialog.BaseDialog
    public ClickHandler2(BaseDialog baseDialog) {
        // Kind 18 reaches BaseDialog.a with only the dialog and the clicked view; ClickHandler's
        // BaseDialog constructor also takes a listener and goes to BaseDialog.b instead.
        this.kind = 18;
        this.target = baseDialog;
    }

    // com.dordavel.channel.plugin.android.view.dialog.DatetimeDialog
    public ClickHandler2(DatetimeDialog datetimeDialog) {
        // DatetimeDialog has its own kind 19, separate from BaseDialog's kind 18, because Java
        // picks the overload from the declared type of the argument at the call site.
        this.kind = 19;
        this.target = datetimeDialog;
    }

    // com.dordavel.channel.plugin.android.view.media_thumbnail.AttachmentMediaThumbnailView
    public ClickHandler2(AttachmentMediaThumbnailView attachmentMediaThumbnailView) {
        this.kind = 20;
        this.target = attachmentMediaThumbnailView;
    }

    // com.dordavel.channel.plugin.android.view.media_thumbnail.FileAttachmentView
    public ClickHandler2(FileAttachmentView fileAttachmentView) {
        this.kind = 21;
        this.target = fileAttachmentView;
    }

    // com.dordavel.channel.plugin.android.view.media_thumbnail.MediaThumbnailView
    public ClickHandler2(MediaThumbnailView mediaThumbnailView) {
        this.kind = 22;
        this.target = mediaThumbnailView;
    }

    // com.dordavel.channel.plugin.android.view.youtube.player.views.LegacyYouTubePlayerView
    public ClickHandler2(LegacyYouTubePlayerView legacyYouTubePlayerView) {
        this.kind = 23;
        // Kind 23 is the highest value and has no case label in onClick; only the default case
        // matches it.
        this.target = legacyYouTubePlayerView;
    }

    /**
     * Android calls this with the view the listener was set on, and that view, not target, becomes
     * the second argument of every handler below.
     */
    @Override
    public final void onClick(View view) {
        Intent intent;
        String link;
        // Kind is fixed at construction and always in 0..23, so the default case is reached only
        // for kind 23.
        switch (kind) {
            // The labels start at 2 because no constructor stores 0 or 1.
            case 2:
                // Cases 2 to 22 pass the target and the clicked view to a static method on the
                // target's own class.
                ProfileBotInputDateView.a((ProfileBotInputDateView) target, view);
                // Each case returns right after its handler, so one click never runs more than one
                // handler.
                return;
            case 3:
                ProfileBotInputNumberView.b((ProfileBotInputNumberView) target, view);
                return;
            case 4:
                ProfileBotInputStringView.b((ProfileBotInputStringView) target, view);
                return;
            case 5:
                TranslationContentView.b((TranslationContentView) target, view);
                return;
            case 6:
                // Here target is the View given to the View constructor, not a
                // ProfileBotMessageHolder.
                ProfileBotMessageHolder.a((View) target, view);
                return;
            case 7:
                ChatsActivity.x((ChatsActivity) target, view);
                return;
            case 8:
                ErrorRefreshView.a((ErrorRefreshView) target, view);
                return;
            case 9:
                NavigationView.a((NavigationView) target, view);
                return;
            case 10:
                ChannelPoweredByView.a((ChannelPoweredByView) target, view);
                return;
            case 11:
                // Cases 11, 15 and 16 all call a method named v, but each is a separate static
                // method on its own activity class.
                DownloadActivity.v((DownloadActivity) target, view);
                return;
            case 12:
                EditProfileActivity.w((EditProfileActivity) target, view);
                return;
            case 13:
                EditProfileNumberView.a((EditProfileNumberView) target, view);
                return;
            case 14:
                EditProfileStringView.b((EditProfileStringView) target, view);
                return;
            case 15:
                VideoViewerActivity.v((VideoViewerActivity) target, view);
                return;
            case 16:
                CHWebViewActivity.v((CHWebViewActivity) target, view);
                return;
            case 17:
                MaskImageButton.a((MaskImageButton) target, view);
                return;
            case 18:
                BaseDialog.a((BaseDialog) target, view);
                return;
            case 19:
                DatetimeDialog.c((DatetimeDialog) target, view);
                return;
            case 20:
                AttachmentMediaThumbnailView.e((AttachmentMediaThumbnailView) target, view);
                return;
            case 21:
                FileAttachmentView.b((FileAttachmentView) target, view);
                return;
            case 22:
                // Case 22 is the last labelled case; any kind above it falls to default.
                MediaThumbnailView.c((MediaThumbnailView) target, view);
                return;
            default:
                // This handler lives on DefaultPlayerUiController but receives the
                // LegacyYouTubePlayerView target.
                DefaultPlayerUiController.b((LegacyYouTubePlayerView) target, view);
                // Returning here ends onClick like every other case; nothing runs after the
                // switch.
                return;
        }
    }
}
