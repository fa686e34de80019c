/*
 * Toolbar button that skips to a configured wizard destination. Its getters expose the destination
 * and owning step id for the shared skip action and visibility check in
 * WizardSkipButtonWidgetConfig.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidget;

public class WizardSkipButtonWidget<T extends WizardSkipButtonWidgetConfig> extends ToolbarButtonWidget<T> {

  public WizardSkipButtonWidget(final T config) {
    super(config);
  }

  public String getWizardDestination() {
    return getConfig().getDestination();
  }

  public String getParentStepId() {
    return getConfig().getParentStepId();
  }
  
  public boolean isElementVisible() {
    final IMethodHandle h = getConfig().getElementVisible();
    // The configured element-visible result is unboxed to a boolean.
    final boolean result = (Boolean) h.invoke(this);
    return result;
  }
}
