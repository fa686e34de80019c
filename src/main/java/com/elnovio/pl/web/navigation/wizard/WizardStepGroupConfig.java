/*
 * Holds a step group's label expression, shortcut and collapse-if-not-current flag, which
 * WizardStepGroup reads through these getters.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

public class WizardStepGroupConfig extends SectionWidgetConfig {

  public IMethodHandle getLabel() {
    return _label;
  }

  public boolean isCollapseIfNotCurrent() {
    return _collapseIfNotCurrent;
  }

  public String getShortcut() {
    return _shortcut;
  }

  private IMethodHandle _label;
  private String _shortcut;
  private boolean _collapseIfNotCurrent;

}
