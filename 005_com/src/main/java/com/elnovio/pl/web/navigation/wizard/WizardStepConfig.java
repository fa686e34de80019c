/*
 * Holds the parsed settings of a wizard step: expression handles for title, label, mode,
 * availability, navigation buttons, save and the lifecycle hooks. It also holds boolean flags, a
 * shortcut and the screen reference. WizardStep evaluates these handles against itself, treating a
 * null handle as an attribute that was not given. The screen expression is reported as the only
 * reference to another file, and the iterator config is found by searching up the config tree.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.icon.MinimizableWidgetWithIconConfig;
import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;

import java.util.Collection;
import java.util.Collections;

public class WizardStepConfig extends MinimizableWidgetWithIconConfig implements OtherFileRefConfig, GeneratesClassCode {

  public void setLabel(final IMethodHandle label) {
    _label = label;
  }

  public PCFSharedSectionConstructorExpression getScreen() {
    return _screen;
  }

  public IMethodHandle getMode() {
    return _mode;
  }

  public IMethodHandle getTitle() {
    return _title;
  }

  public IMethodHandle getLabel() {
    return _label;
  }

  public IMethodHandle getAllowNext() {
    return _allowNext;
  }

  public IMethodHandle getAllowFinish() {
    return _allowFinish;
  }

  /**
   * Returns the step-specific availability handle in place of the inherited one.
   */
  @Override
  public IMethodHandle getAvailable() {
    return _wizardStepAvailable;
  }

  public IMethodHandle getBeforeSave() {
    return _beforeSave;
  }

  public IMethodHandle getOnFirstEnter() {
    return _onFirstEnter;
  }

  public IMethodHandle getOnEnter() {
    return _onEnter;
  }

  public ActionListener getOnExit() {
    return _onExit;
  }

  public boolean isRefreshStepsOnExit() {
    return _refreshStepsOnExit;
  }

  public boolean isShowNextIfLastStep() {
    return _showNextIfLastStep;
  }

  public IMethodHandle getSave() {
    return _save;
  }

  public boolean isIndependent() {
    return _independent;
  }

  public IMethodHandle getHandlesValidationIssue() {
    return _handlesValidationIssue;
  }

  public String getShortcut() {
    return _shortcut;
  }

  @Override
  public Collection<PCFSharedSectionConstructorExpression> getRefExpressions() {
    // Exactly one reference is reported: the screen expression.
    return Collections.singleton( _screen );
  }

  public WizardStepIteratorConfig getWizardStepIteratorConfig() {
    // Looked up among ancestors on every call rather than cached.
    return PCFElementConfigFindUtil.findAncestor( this, WizardStepIteratorConfig.class );
  }

  private PCFSharedSectionConstructorExpression _screen;
  private IMethodHandle _mode;
  private IMethodHandle _title;
  private IMethodHandle _label;
  /**
   * Evaluated by the wizard to decide the next button; WizardStep passes the handle on without
   * invoking it.
   */
  private IMethodHandle _allowNext;   // allows the next button
  private IMethodHandle _allowFinish; // allows the finish button
  private IMethodHandle _wizardStepAvailable;
  private IMethodHandle _save;
  private IMethodHandle _onFirstEnter;
  private IMethodHandle _onEnter;
  private IMethodHandle _beforeSave;
  private ActionListener _onExit;
  private boolean _refreshStepsOnExit;
  private boolean _showNextIfLastStep;
  private boolean _independent;
  private IMethodHandle _handlesValidationIssue;
  private String _shortcut;

  static final String SMOKETEST_WIZARD_MENU_LINK = "gw.smoketest.platform.web.WizardMenuLinkElement";

}
