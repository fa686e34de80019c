/*
 * A text widget that always runs in encryption mode and stores no request value when both current
 * and submitted values are empty.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Strings;

public class PrivacyValueWidget<T extends PrivacyValueWidgetConfig> extends TextValueWidget<T> {

  public PrivacyValueWidget(T config) {
    super(config);
  }

  @Override
  protected boolean isInEncryptionMode() {
    return true;
  }

  @Override
  protected final boolean needsToSetRequestValue(String valueFromRequest) {
    // Empty-to-empty is no change, so the parent's check is skipped.
    boolean changedEmptyToEmpty = Strings.isNullOrEmpty(getCurrentValueAsString()) &&
        Strings.isNullOrEmpty(valueFromRequest);
    return !changedEmptyToEmpty && super.needsToSetRequestValue(valueFromRequest);
  }

}
