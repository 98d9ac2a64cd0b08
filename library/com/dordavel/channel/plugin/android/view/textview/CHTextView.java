/*
 * Text view whose text and hint can come from localized string keys instead of literal text. The
 * keys and an HTML flag are read from XML attributes at construction. While attached to a window,
 * the view subscribes to language changes and re-resolves its keys, and it drops the subscription
 * on detach. Setting literal text clears the text key, so a later language change does not
 * overwrite that text.
 */
package com.dordavel.channel.plugin.android.view.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.open.option.Language;
import com.dordavel.channel.plugin.android.selector.SettingsSelector;
import com.dordavel.channel.plugin.android.store.SettingsStore;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.util.Utils;

public class CHTextView extends AppCompatTextView {
  private Context context;
  private Binder binder;
  private String textKey;
  private String hintTextKey;
  /**
   * When true, text resolved from textKey is rendered as HTML; literal text set through setText is
   * not.
   */
  private boolean isHtml;

  public CHTextView(Context context) {
    super(context);
    init(context, null);
  }

  public CHTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public CHTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @Initializer
  private void init(Context context, AttributeSet attrs) {
    this.context = context;

    if (attrs != null) {
      TypedArray styledAttributes = null;

      try {
        styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.CHTextView);
        textKey = styledAttributes.getString(R.styleable.CHTextView_ch_tv_textKey);
        hintTextKey = styledAttributes.getString(R.styleable.CHTextView_ch_tv_hintKey);
        isHtml = styledAttributes.getBoolean(R.styleable.CHTextView_ch_tv_isHtml, false);
      } finally {
        if (styledAttributes != null) styledAttributes.recycle();
      }
    }

    // In the layout editor the key is resolved with a null language, because no language
    // subscription is made there.
    if (isInEditMode()) {
      super.setText(ResUtils.getString(context, null, textKey));
    }
  }

  private void setContent(String content) {
    // Null content is passed through unconverted, which clears the text.
    super.setText(isHtml && content != null ? Utils.getHtmlFormattedText(content) : content);
  }

  private void setTextKey(Language language, String textKey) {
    // A null key leaves the current text unchanged.
    if (textKey != null) setContent(ResUtils.getString(context, language, textKey));
  }

  private void applyLanguage(Language language) {
    if (this.textKey != null) setTextKey(language, this.textKey);
    if (this.context != null && this.hintTextKey != null) {
      // The hint is resolved without the language argument, unlike the text.
      this.setHint(ResUtils.getString(this.context, this.hintTextKey));
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (!isInEditMode()) {
      // Binding happens only outside edit mode, which matches the editor branch in init.
      binder = SettingsSelector.bindLanguage(this::applyLanguage);
    }
  }

  @Override
  public void onDetachedFromWindow() {
    if (this.binder != null) {
      this.binder.unbind();
      // Nulling the binder lets a later attach create a fresh binding and keeps a repeated detach
      // from unbinding twice.
      this.binder = null;
    }
    super.onDetachedFromWindow();
  }

  /**
   * These are overloads, not overrides of TextView's final setText(CharSequence). A call through a
   * plain CharSequence reference bypasses them and keeps textKey.
   */
  public void setText(Spanned spanned) {
    textKey = null;
    super.setText(spanned);
  }

  public void setText(String text) {
    textKey = null;
    super.setText(text);
  }

  public void setTextKey(String key) {
    textKey = key;
    // Resolves the key at once with the stored language, so the text is correct before the next
    // language change.
    setTextKey(SettingsStore.get().language.get(), key);
  }
}
