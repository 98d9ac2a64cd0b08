/*
 * Shows one incoming message as a pop-up card with sender avatar and name, send time, text, a
 * media preview or file row, and link buttons. show resets the card, binds the profile and content
 * and then makes the inflated root visible; resetView hides it again and empties the media, text
 * and buttons. Tapping the card or its media reports the message's chat id to the registered
 * listener. A link button opens its URL and closes the pop-up, and the close button clears the
 * stored pop-up message. Subclasses supply the layout, the text line limits and the media box
 * shape.
 */
package com.dordavel.channel.plugin.android.view.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.action.MarketingAction;
import com.dordavel.channel.plugin.android.action.UserAction;
import com.dordavel.channel.plugin.android.enumerate.ButtonColor;
import com.dordavel.channel.plugin.android.enumerate.LinkType;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.entity.Previewable;
import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.model.rest.Button;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.WebPage;
import com.dordavel.channel.plugin.android.selector.ProfileSelector;
import com.dordavel.channel.plugin.android.store.PopupStore;
import com.dordavel.channel.plugin.android.util.AlarmCenter;
import com.dordavel.channel.plugin.android.util.Executor;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.util.TimeUtils;
import com.dordavel.channel.plugin.android.util.UriUtils;
import com.dordavel.channel.plugin.android.view.layout.AvatarLayout;
import com.dordavel.channel.plugin.android.view.layout.message.TextMessageView;
import com.dordavel.channel.plugin.android.view.listener.OnPopupClickListener;
import com.dordavel.channel.plugin.android.view.media_thumbnail.AbsPopUpMediaThumbnailView;
import com.dordavel.channel.plugin.android.view.textview.FileRowTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePopupView extends LinearLayout {
    /**
     * Receives the chat id when the card or its media is tapped; with none set, taps only hide the
     * card.
     */
    public OnPopupClickListener onPopupClickListener;

    public Context context;

    public FileRowTextView viewFileRow;

    public View itemRoot;

    public AvatarLayout avatarPopup;

    public TextView textPopupName;

    public TextView textPopupTime;

    public AbsPopUpMediaThumbnailView viewPopUpMedia;

    public TextMessageView viewPopupMessage;

    private View imagePopUpImageMultiple;

    public View buttonPopupClose;

    public LinearLayout layoutLinkButton;

    /**
     * Message currently shown; it is null after resetView, which the click handlers check before
     * reporting.
     */
    public Message item;
    public View root;

    public abstract void setMediaSize(Previewable file);
    public abstract int getLayoutId();
    public abstract int getDefaultTextMaxLine();
    public abstract int getAttachmentTextMaxLine();

    public BasePopupView(Context context) {
        super(context);
        init(context);
    }

    public BasePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BasePopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from each constructor, so getLayoutId is called before subclass fields are initialised
     * and must not depend on them; the layout is inflated into this view and kept hidden until
     * show.
     */
    @Initializer
    public void init(Context context) {
        this.context = context;

        final LayoutInflater inflater = LayoutInflater.from(context);
        root = inflater.inflate(getLayoutId(), this, true);
        root.setVisibility(GONE);

        itemRoot = root.findViewById(R.id.ch_rootPopUp);
        itemRoot.setOnClickListener(this::onRootClick);

        avatarPopup = (AvatarLayout) root.findViewById(R.id.ch_avatarPopUp);
        textPopupName = (TextView) root.findViewById(R.id.ch_textPopUpName);
        textPopupTime = (TextView) root.findViewById(R.id.ch_textPopUpTime);
        viewPopupMessage = (TextMessageView) root.findViewById(R.id.ch_viewPopUpMessage);
        viewFileRow = (FileRowTextView) root.findViewById(R.id.ch_textPopUpFileName);
        viewPopUpMedia = (AbsPopUpMediaThumbnailView) root.findViewById(R.id.ch_viewPopUpMedia);
        // Media taps go through the same path as taps on the card.
        viewPopUpMedia.setOnPopupClickListener(this::onMediaClick);
        imagePopUpImageMultiple = root.findViewById(R.id.ch_imagePopUpImageMultiple);
        buttonPopupClose = root.findViewById(R.id.ch_buttonPopUpClose);
        // Clears the store's pop-up message before the close action; the card itself is not reset
        // here.
        buttonPopupClose.setOnClickListener(v -> {
            PopupStore.get().popupMessage.set(null);
            UserAction.closePopUp();
        });
        layoutLinkButton = (LinearLayout) root.findViewById(R.id.ch_layoutPopUpLinkButtons);
    }

    private void onRootClick(View view) {
        onClickPopup();
    }

    private void onMediaClick(View view) {
        onClickPopup();
    }

    public void show(Message item) {
        // The reset runs first and item is set before binding, because subclasses read item while
        // computing line limits.
        resetView();
        this.item = item;
        bindProfileData(item.getPersonType(), item.getPersonId());
        bindContent(item);
        // The alarm fires only when the pop-up alarm preference is on.
        if (PrefSupervisor.isEnabledPopupAlarm(context)) {
            AlarmCenter.alarm(context);
        }

        root.setVisibility(VISIBLE);
    }
    private void hide() {
        resetView();
    }

    public void bindProfileData(String personType, String personId) {
        ProfileEntity profile = ProfileSelector.getProfile(personType, personId);

        avatarPopup.setVisibility(View.VISIBLE);
        avatarPopup.set(profile);
        // A missing profile still shows the avatar, with a generic unknown name.
        textPopupName.setText(profile != null ? profile.getName() : ResUtils.getUnknown());
    }

    public void bindContent(Message message) {
        // Every optional part starts hidden, so a reused card shows only what this message has.
        viewFileRow.setVisibility(GONE);
        viewPopupMessage.setVisibility(GONE);
        viewPopUpMedia.setVisibility(GONE);
        imagePopUpImageMultiple.setVisibility(GONE);
        layoutLinkButton.setVisibility(GONE);

        textPopupTime.setText(TimeUtils.getTime(message.getCreatedAt()));

        if (message.getBlocks() != null && !message.getBlocks().isEmpty()) {
            viewPopupMessage.setVisibility(View.VISIBLE);
            // Messages with a previewable file or a web page get the subclass's attachment line
            // limit; all others get the default one.
            viewPopupMessage.setMaxLines(
                message.containsPreviewableFile() || message.getWebPage() != null ? getAttachmentTextMaxLine() : getDefaultTextMaxLine()
            );
            viewPopupMessage.setBlocks(message.getBlocks());
        }

        if (message.getWebPage() != null) {
            bindWebPage(message.getId(), message.getWebPage());
        }

        File primaryFile = message.getPrimaryFile();
        // A web page takes precedence: the file is bound only when no page is present.
        if (primaryFile != null && primaryFile.isPreviewable() && message.getWebPage() == null) {
            bindMedia(message, primaryFile);
        }

        List<Button> buttons = message.getButtons();
        // Each button is appended to the container; resetView removes them, so buttons never pile
        // up across messages.
        if (buttons != null && buttons.size() > 0) {
            for (Button button : buttons) {
                bindLinkButton(button);
            }
            layoutLinkButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindLinkButton(Button button) {
        PopupLinkButtonView linkButtonView = new PopupLinkButtonView(getContext());
        linkButtonView.setText(button.getTitle());
        if (button.getColorVariant() != null) {
            linkButtonView.setPopupButtonColor(ButtonColor.fromString(button.getColorVariant()));
        }
        linkButtonView.setOnClickListener(view -> onLinkButtonClick(button, view));

        try {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Equal weights share the container's space between buttons; on any exception the button
        // is added with default parameters instead.
        params.weight = 1.0f;
        layoutLinkButton.addView(linkButtonView, params);
        } catch (Exception e) {
            layoutLinkButton.addView(linkButtonView);
        }
    }

    private void onLinkButtonClick(Button button, View view) {
        onClickLinkButton(button.getUrl());
    }

    private void bindWebPage(String messageId, WebPage webPage) {
        // Pages without a preview URL leave the media view hidden.
        if (webPage.getPreviewUrl() != null) {
            setMediaSize(webPage);
            viewPopUpMedia.setVisibility(View.VISIBLE);
            viewPopUpMedia.setWebPage(messageId, webPage);
        }
    }

    private void bindMedia(Message message, File attachment) {
        // Sizing runs before the attachment is set, so the box shape is fixed before the thumbnail
        // or player loads.
        setMediaSize(attachment);

        List<File> imageFiles = new ArrayList<>();
        for (File file : message.getFiles()) {
            if (file.isImage()) {
                imageFiles.add(file);
            }
        }

        // The multiple-images mark appears only when the message has two or more image files,
        // whichever file is primary.
        if (imageFiles.size() > 1) {
            imagePopUpImageMultiple.setVisibility(View.VISIBLE);
        }

        viewPopUpMedia.setVisibility(View.VISIBLE);
        viewPopUpMedia.setAttachment(message.getId(), attachment);
    }

    public void resetView() {
        item = null;
        root.setVisibility(GONE);
        // Clearing the media view also drops the last attachment or page it held.
        viewPopUpMedia.clear();
        if (viewPopupMessage != null) {
            viewPopupMessage.setText("");
        }
        if (layoutLinkButton != null) {
            layoutLinkButton.removeAllViews();
        }
    }

    /** Private events **/
    private void onClickLinkButton(String url) {
        if (context != null) {
            // Mail links lose their first seven characters, the length of "mailto:", and phone
            // links their first four, the length of "tel:", before being handed on; any other URL
            // opens as a link.
            if (UriUtils.isMailToUri(url)) {
                Executor.openEmail(context, url.substring(7));
            } else if (UriUtils.isTelUri(url)) {
                Executor.openCall(context, url.substring(4));
            } else {
                Executor.executeLinkAction(context, url, LinkType.URL);
            }
            // For marketing messages the click is also reported along with the tapped URL.
            if (item != null && item.getMarketing() != null) {
                MarketingAction.sendClickEvent(item.getMarketing(), url);
            }
        }
        // The pop-up is closed and the card hidden even when no context is available.
        UserAction.closePopUp();
        hide();
    }

    private void onClickPopup() {
        // Only messages with a chat id are reported; the card hides either way.
        if (item != null && item.getChatId() != null && onPopupClickListener != null) {
            onPopupClickListener.onPopupClick(item.getChatId());
        }
        hide();
    }

    public void setPopupClickListener(OnPopupClickListener listener) {
        this.onPopupClickListener = listener;
    }
}
