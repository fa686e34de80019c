/*
 * Runtime widget for a single wizard step. Visibility and availability first check the step's own
 * config expression and then walk up through every ancestor WizardStepSet, any of which can veto.
 * Entering runs the first-enter hooks once, tracked by a flag that also reports the step as
 * visited. It then runs onEnter and swaps in a freshly included screen section, which
 * leaveAndRemoveScreen later leaves and removes. Steps inside a WizardStepIterator expose their
 * iterated value under the iterator's entry name and cache an id for it.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFNativePropertyProvider;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.widget.Widget;

import entity.KeyableBean;

import gw.api.validation.ValidationIssue;

import java.util.List;

public class WizardStep<T extends WizardStepConfig> extends Widget<T> implements IWizardStep, PCFNativePropertyProvider, IMinimizableWidgetWithIcon<T>
{
  /**
   * The value of the iteration this step was generated for.
   */
  private Object _iteratedValue; //Should only be set if this step is contained in a WizardStepIterator
  /**
   * When unset, getWizard falls back to casting the step's location.
   */
  private Wizard _wizard;
  /**
   * Set on the first entry; nothing here clears it, and isVisited returns it.
   */
  private boolean _entered = false;
  /**
   * -1 means the id has not been fetched from the iterator yet.
   */
  private int _stepEntryId = -1;

  public WizardStep(T config)
  {
    super(config);
  }

  public boolean isWidgetVisible()
  {
    // If the conditional returns false then we definitely do not want to show this
    if(getWizardStepConfig().getVisible() != null && !Boolean.TRUE.equals(getWizardStepConfig().getVisible().invoke(this)))
      return false;

    // If the conditional returns either true or null then we need to check the conditionals of any
    // containing containers until we return false (or get to the top)
    for (PCFElement ancestor = getParent(); ancestor != null; ancestor = ancestor.getParent())
    {
      // One hidden WizardStepSet at any level above is enough to hide the step.
      if(ancestor instanceof WizardStepSet && !((WizardStepSet) ancestor).isGroupVisible())
        return false;
    }

    return true;
  }

  /**
   * Check the available boolean on this and on any containing wizard step sets.
   *
   * @return whether or not this step is available
   */
  @Override
  public boolean isAvailable()
  {
    // Same rule as visibility: only Boolean.TRUE from a configured expression lets the ancestor
    // check go on.
    if(getWizardStepConfig().getAvailable() != null && !Boolean.TRUE.equals(getWizardStepConfig().getAvailable().invoke(this)))
    {
      return false;
    }

    // If the conditional returns either true or null then we need to check the conditionals of any
    // containing containers until we return false (or get to the top)
    for (PCFElement ancestor = getParent(); ancestor != null; ancestor = ancestor.getParent())
    {
      if(ancestor instanceof WizardStepSet && !((WizardStepSet) ancestor).isGroupAvailable())
      {
        return false;
      }
    }

    return true;
  }

  public Object getIteratedValue()
  {
    return _iteratedValue;
  }

  public void setIteratedValue(Object value)
  {
    _iteratedValue = value;
  }

  public void onExit()
  {
    if (getWizardStepConfig().getOnExit() != null)
    {
      // The listener is given this step and a null second argument.
      getWizardStepConfig().getOnExit().action(this, null);
    }
  }

  void beforeSave() {
    // The expression's result is ignored; it is run only for its effects.
    if (getWizardStepConfig().getBeforeSave() != null) {
      getWizardStepConfig().getBeforeSave().invoke(this);
    }
  }

  public void onEnterStep(boolean enterScreen)
  {
    if (!_entered)
    {
      // The flag is set before the hooks run, so a nested onEnterStep call made from a hook will
      // not fire the first-enter hooks again.
      _entered = true;
      onFirstEnterStep();
      if (getWizardStepConfig().getOnFirstEnter() != null)
      {
        getWizardStepConfig().getOnFirstEnter().invoke(this);
      }
    }
    // Runs on every entry, after the first-enter hooks on the first entry.
    if (getWizardStepConfig().getOnEnter() != null)
    {
      getWizardStepConfig().getOnEnter().invoke(this);
    }

    // Any screen left from an earlier entry is removed before the section is included again, so
    // repeated entries do not stack screens.
    removeChildrenOfType(ScreenWidget.class);
    SectionWidget screen = includeSection(getScreenId(), getWizardStepConfig().getMode());
    // With enterScreen false the screen is included but not entered.
    if (enterScreen)
    {
      screen.enter();
    }
  }

  @Override
  public ScreenWidget getScreen()
  {
    return getChild(ScreenWidget.class);
  }

  /**
   * Empty hook for subclasses; it runs before the configured onFirstEnter expression.
   */
  public void onFirstEnterStep()
  {

  }

  public void leaveAndRemoveScreen()
  {
    super.onLeave();
    ScreenWidget screen = getScreen();
    // No screen exists if the step was never entered or was already left.
    if (screen != null)
    {
      screen.leave();
      remove(screen);
    }
  }

  @Override
  public void addWizardSteps(List<WizardStep> steps)
  {
    // Pre-order: a step with a child set holding B and C yields [this, B, C], assuming each set
    // adds its steps in order.
    steps.add(this);
    List<IWizardStepSet> wizardStepSets  = getChildren(PCFElementByClassCriteria.WIZARD_STEP_SET);
    for (IWizardStepSet wizardStepSet : wizardStepSets)
    {
      wizardStepSet.addWizardSteps(steps);
    }
  }

  @Override
  public void clearCachedSteps()
  {

  }

  /**
   * The first NextConditionElement child, in child order, whose condition returns Boolean.TRUE
   * supplies the destination. For X(false), Y(true), Z(true) the result is Y's. Null means none
   * matched.
   */
  public String getNextStep()
  {
    List<NextConditionElement> conditions = getChildren(NextConditionElement.class);
    for (NextConditionElement condition : conditions)
    {
      // The condition is evaluated against its own element, not against this step.
      Object result = condition.getCondition().invoke(condition);
      if (Boolean.TRUE.equals(result))
      {
        return condition.getDestination();
      }
    }
    return null;
  }

  public void setWizard(Wizard wizard)
  {
    _wizard = wizard;
  }

  public Wizard getWizard()
  {
    if (_wizard != null)
    {
      return _wizard;
    }
    return (Wizard) getLocation();
  }

  public boolean isRefreshStepsOnExit()
  {
    return getWizardStepConfig().isRefreshStepsOnExit();
  }

  @Override
  public String getLabel()
  {
    // The label falls back to the title expression, the reverse of getTitleExpression; a null
    // value gives a null string.
    IMethodHandle readableExpression = getWizardStepConfig().getLabel() == null ? getWizardStepConfig().getTitle() : getWizardStepConfig().getLabel();
    Object value = readableExpression.invoke(this);
    return value == null ? null : value.toString();
  }

  @Override
  public String getShortcut()
  {
    return getWizardStepConfig().getShortcut();
  }

  @Override
  public boolean isVisited()
  {
    return _entered;
  }

  public String getTitle()
  {
    // Yields an empty string instead of null when the expression has no value.
    return ExpressionUtil.asStringOrEmpty(getTitleExpression(), this);
  }

  public IMethodHandle getTitleExpression() {
    return getWizardStepConfig().getTitle() == null ? getWizardStepConfig().getLabel() : getWizardStepConfig().getTitle();
  }

  public IMethodHandle getAllowNext()
  {
    return getWizardStepConfig().getAllowNext();
  }

  public IMethodHandle getAllowFinish()
  {
    return getWizardStepConfig().getAllowFinish();
  }

  public boolean isAlwaysShowNext()
  {
    return getWizardStepConfig().isShowNextIfLastStep();
  }

  public boolean isSave()
  {
    IMethodHandle handler = getWizardStepConfig().getSave();
    // With no save expression configured the result is false.
    return handler == null ? false : (Boolean) handler.invoke(this);
  }

  /**
   * Forwards the independent steps implementation to the Config
   */
  @Override
  public boolean isIndependent()
  {
    return getWizardStepConfig().isIndependent();
  }

  public PCFSharedSectionConstructorExpression getScreenId()
  {
    return getWizardStepConfig().getScreen();
  }

  protected WizardStepConfig getWizardStepConfig()
  {
    return (WizardStepConfig) getConfig();
  }

  public boolean handlesValidationIssue(KeyableBean bean, ValidationIssue issue) {
    IMethodHandle handlesValidationIssueExpr = getWizardStepConfig().getHandlesValidationIssue();
    // Only a configured expression returning Boolean.TRUE claims the issue.
    return handlesValidationIssueExpr != null && Boolean.TRUE.equals(handlesValidationIssueExpr.invoke(this, bean, issue));
  }

  public String getWizardStepOrScreenId() {
    // Prefers the step's own id and uses the screen's id only when the step has none.
    return getId() != null ? getId() : getScreen().getId();
  }

  @Override
  public Object getPropertyValue(String name) {
    // Only the iterator's entry name resolves, to the iterated value; every other name gives null.
    return name.equals(getWizardStepConfig().getWizardStepIteratorConfig().getEntryName()) ? _iteratedValue : null;
  }

  @Override
  public void setPropertyValue(String name, Object value) {
    throw new UnsupportedOperationException("Should not be setting value");
  }

  public int getStepValueId() {
    PCFElement parent = getParent();
    // Fetched once, and only when the parent is an iterator and a value is set. After the iterator
    // returns, say, 3, later calls return 3 even if the iterated value changes.
    if (parent instanceof WizardStepIterator && _iteratedValue != null && _stepEntryId < 0) {
      _stepEntryId = ((WizardStepIterator) parent).getIdForValue(_iteratedValue);
    }
    return _stepEntryId;
  }
}
