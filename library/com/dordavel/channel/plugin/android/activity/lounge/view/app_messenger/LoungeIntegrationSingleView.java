/*
 * Shows one contact as a tappable row of icon, title and description. init inflates the layout
 * into this view and caches the three child views. setAppMessenger then fills them from a Contact
 * and wires a click that hands the listener to the contact. The icon load is cleared when the view
 * leaves the window.
 */
package com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.extension.Views;
import com.dordavel.channel.plugin.android.manager.GlideManager;
import com.dordavel.channel.plugin.android.model.entity.Contact;
import com.dordavel.channel.plugin.android.util.Initializer;

public class LoungeIntegrationSingleView extends FrameLayout {
    private View root;
    private ImageView imageIcon;
    private TextView textTitle;
    private TextView textDescription;
    private OnIntegrationClickListener listener;

    public LoungeIntegrationSingleView(Context context) {
        super(context);
        init(context);
    }

    public LoungeIntegrationSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoungeIntegrationSingleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Initializer
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the parent attaches the layout to this view, so inflate returns this
        // view itself and root is the whole row that gets the click handler.
        root = inflater.inflate(R.layout.ch_plugin_view_lounge_integration_single, this);

        imageIcon = root.findViewById(R.id.ch_imageIntegrationSingleIcon);
        textTitle = root.findViewById(R.id.ch_textIntegrationSingleTitle);
        textDescription = root.findViewById(R.id.ch_textIntegrationSingleDescription);
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears any pending or finished image load into the icon before detaching, so a removed
        // row does not keep or receive an image.
        GlideManager.with(getContext()).clear(imageIcon);
        super.onDetachedFromWindow();
    }

    public void setAppMessenger(final Contact contact) {
        contact.setIcon(imageIcon);

        // A null title or description hides its text view; the text is set either way, so a hidden
        // view holds null.
        Views.setVisibility(textTitle, contact.getTitle() != null);
        textTitle.setText(contact.getTitle());
        Views.setVisibility(textDescription, contact.getDescription() != null);
        textDescription.setText(contact.getDescription());

        // The lambda reads the listener field at click time, so setListener may be called before
        // or after this method and the latest listener is used.
        root.setOnClickListener(view -> contact.doAction(listener));
    }

    public void setListener(OnIntegrationClickListener listener) {
        this.listener = listener;
    }
}
