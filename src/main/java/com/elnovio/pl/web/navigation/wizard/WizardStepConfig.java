/*
 * Holds the settings of one wizard step. These are the screen section expression, expression
 * handles for mode, title, label, next/finish permission, availability, save and the entry hooks,
 * an exit listener, three flags and a shortcut string. WizardStep reads these values at runtime
 * and invokes the handles with itself as context. The config reports its screen expression as its
 * only referenced expression and finds its enclosing iterator config by searching its ancestors.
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

public class WizardStepConfig extends MinimizableWidgetWithIconConfig implements OtherFileRefConfig, GeneratesClassCode
{
  private PCFSharedSectionConstructorExpression _screen;
  private IMethodHandle _mode;
  private IMethodHandle _title;
  private IMethodHandle _label;
  private IMethodHandle _allowNext;
  private IMethodHandle _allowFinish;
  /**
   * Returned by the getAvailable override, so availability for steps comes from this step-specific
   * field.
   */
  private IMethodHandle _wizardStepAvailable;
  private IMethodHandle _save;
  private IMethodHandle _onFirstEnter;
  private IMethodHandle _onEnter;
  private IMethodHandle _beforeSave;
  /**
   * Unlike the other hooks it is a listener, which WizardStep fires through action rather than
   * invoke.
   */
  private ActionListener _onExit;
  private boolean _refreshStepsOnExit;
  private boolean _showNextIfLastStep;
  /**
   * Marks the step as belonging to an independent group. Menu links read it to pick CSS classes
   * and to find the first sequential step.
   */
  private boolean _independent;
  private IMethodHandle _handlesValidationIssue;
  /**
   * WizardMenuLinkWidget registers this shortcut only when both it and the step id are non-empty.
   */
  private String _shortcut;

  public PCFSharedSectionConstructorExpression getScreen()
  {
    return _screen;
  }

  public IMethodHandle getMode()
  {
    return _mode;
  }

  public IMethodHandle getTitle()
  {
    return _title;
  }

  public IMethodHandle getLabel()
  {
    return _label;
  }

  public IMethodHandle getAllowNext()
  {
    return _allowNext;
  }

  public IMethodHandle getAllowFinish()
  {
    return _allowFinish;
  }

  @Override
  public IMethodHandle getAvailable()
  {
    return _wizardStepAvailable;
  }

  public IMethodHandle getBeforeSave() {
    return _beforeSave;
  }

  public IMethodHandle getOnFirstEnter()
  {
    return _onFirstEnter;
  }

  public IMethodHandle getOnEnter()
  {
    return _onEnter;
  }

  public ActionListener getOnExit()
  {
    return _onExit;
  }

  public boolean isRefreshStepsOnExit()
  {
    return _refreshStepsOnExit;
  }

  //If true, the "next" button is shown even on the last step
  public boolean isShowNextIfLastStep()
  {
    return _showNextIfLastStep;
  }

  public IMethodHandle getSave()
  {
    return _save;
  }

  /**
   * Whether or not this widget is part of an independent group of steps.
   */
  public boolean isIndependent()
  {
    return _independent;
  }

  public IMethodHandle getHandlesValidationIssue() {
    return _handlesValidationIssue;
  }

  public String getShortcut() {
    return _shortcut;
  }

  @Override
  public Collection<PCFSharedSectionConstructorExpression> getRefExpressions()
  {
    // A null screen still yields a one-element collection holding null.
    return Collections.singleton(_screen);
  }

  public WizardStepIteratorConfig getWizardStepIteratorConfig() {
    // Searched through the config's ancestors on every call rather than stored.
    return PCFElementConfigFindUtil.findAncestor(this, WizardStepIteratorConfig.class);
  }

}
