/*
 * Plain holder of the settings that WizardButtonsRefWidget reads. It has getters only, so the
 * values must be populated by other code.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.DefaultButtonType;
import com.elnovio.pl.web.widget.WidgetConfig;

public class WizardButtonsRefWidgetConfig extends WidgetConfig {
  /**
   * The ref widget treats a null handle as no picked value.
   */
  private IMethodHandle _pickValue;
  private DefaultButtonType _defaultButton;
  private String cancelShortcut;
  private String finishShortcut;

  public IMethodHandle getPickValue() {
    return _pickValue;
  }

  public DefaultButtonType getDefaultButton() {
    return _defaultButton;
  }

  public String getCancelShortcut() {
    return cancelShortcut;
  }

  public String getFinishShortcut() {
    return finishShortcut;
  }
}
