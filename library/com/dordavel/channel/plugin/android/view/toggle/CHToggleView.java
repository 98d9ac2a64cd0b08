/*
 * View whose label comes from a localized string key read from the ch_toggle_textKey XML
 * attribute. While attached to a window, it subscribes to language changes and re-resolves the key
 * on each one, and detaching removes the subscription. The key has no setter, so it is fixed at
 * construction.
 */
package com.dordavel.channel.plugin.android.view.toggle;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.y0_2;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.open.option.Language;
import com.dordavel.channel.plugin.android.selector.SettingsSelector;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.ResUtils;

public class CHToggleView extends y0_2 {
  private Context context;
  private String textKey;
  private Binder binder;

  public CHToggleView(Context context) {
    super(context);
    init(context, null);
  }

  public CHToggleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public CHToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @Initializer
  private void init(Context context, AttributeSet attrs) {
    this.context = context;

    if (attrs != null) {
      TypedArray styledAttributes = null;

      try {
        styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.CHToggleView);
        textKey = styledAttributes.getString(R.styleable.CHToggleView_ch_toggle_textKey);
      } finally {
        if (styledAttributes != null) styledAttributes.recycle();
      }
    }
  }

  private void setTextKey(Language language, String key) {
    // Unlike CHTextView, a null key sets the text to null rather than leaving it as it is.
    setText(key != null ? ResUtils.getString(context, language, key) : null);
  }

  private void applyLanguage(Language language) {
    setTextKey(language, textKey);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Unlike CHTextView, this binds even in the layout editor.
    this.binder = SettingsSelector.bindLanguage(this::applyLanguage);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Clearing the binder keeps a repeated detach from unbinding twice and lets a later attach
    // bind afresh.
    if (this.binder != null) {
      this.binder.unbind();
      this.binder = null;
    }
  }
}
