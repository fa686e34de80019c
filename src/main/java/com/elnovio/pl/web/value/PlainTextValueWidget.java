/*
 * Text widget that is never editable in place, shows a label instead of an empty value when
 * editable, and can gate its action with a config expression.
 */
package com.elnovio.pl.web.value;

import gw.api.locale.DisplayKey;
import gw.pl.util.StringUtil;

import org.apache.commons.lang.StringUtils;

public class PlainTextValueWidget<T extends PlainTextValueWidgetConfig> extends TextValueWidget<T> {
  public PlainTextValueWidget(T compiledElement) {
    super(compiledElement);
  }

  @Override
  public String getCurrentValueAsString() {
    String currentValueAsString = super.getCurrentValueAsString();
    // For example, an empty value on an editable widget yields the configured label or the default
    // "none selected" text.
    if (StringUtils.isEmpty(currentValueAsString) && isEditable(null)) {
      return getEmptyLabel();
    } else {
      return currentValueAsString;
    }
  }

  private String getEmptyLabel() {
    // The config expression wins when set; otherwise the localized default key is used.
    return getConfig().getEmptyLabel() == null
        ? DisplayKey.get("Java.TextValueWidget.NoneSelected")
        : StringUtil.asStringOrEmpty(getConfig().getEmptyLabel().invoke(this));
  }

  @Override
  public boolean isValueActionAvailable() {
    // Both must agree: the base check and an expression result of exactly Boolean.TRUE, so null or
    // any other result disables the action.
    return getConfig().getActionEnabled() == null
        ? super.isValueActionAvailable()
        : super.isValueActionAvailable() && Boolean.TRUE.equals(getConfig().getActionEnabled().invoke(this));
  }

  @Override
  protected boolean allowsEditing() {
    return false;
  }
}
