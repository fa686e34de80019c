/*
 * Represents a single wizard step and evaluates its configured expressions for visibility,
 * availability, label, title, save and navigation. It also manages the screen the step shows. On
 * entry it runs the first-enter hooks once, then the enter hook, then replaces any screen child
 * with a freshly included section; leaveAndRemoveScreen leaves and detaches that screen.
 * Visibility and availability also require every enclosing WizardStepSet to report its group
 * visible or available. The _entered flag set on first entry doubles as the visited state, and the
 * iterated value is exposed as a property under the enclosing iterator's entry name.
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

public class WizardStep<T extends WizardStepConfig> extends Widget<T> implements IWizardStep, PCFNativePropertyProvider, IMinimizableWidgetWithIcon<T> {
  public WizardStep(final T config) {
    super(config);
  }

   /**
   * The wizard step is visible only if its step configuration is evaluated to be visible.
   * Wizard steps directly under a step group are conditionally rendered by the wizard step group.
   * As such a wizard step is visible only if it is conditionally included in the step group AND
   * satisfies its step configuration's 'visible' expression.
   */
  @SuppressWarnings({"SimplifiableIfStatement"})
  public boolean isWidgetVisible() {
    // A null visible expression means visible; any result other than TRUE, including null, hides
    // the step.
    if (getWizardStepConfig().getVisible() != null && !Boolean.TRUE.equals(getWizardStepConfig().getVisible().invoke(this))) {
      return false;
    }
    // Walks every ancestor up to the root, not just the direct parent, so a hidden set at any
    // level hides the step.
    for (PCFElement pcfElement = getParent(); pcfElement != null; pcfElement = pcfElement.getParent()) {
      if (pcfElement instanceof WizardStepSet && !((WizardStepSet) pcfElement).isGroupVisible()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean isAvailable() {
    // Same rule as visibility: no expression means available, and an unavailable set at any
    // ancestor level makes the step unavailable.
    if (getWizardStepConfig().getAvailable() != null && !Boolean.TRUE.equals(getWizardStepConfig().getAvailable().invoke(this))) {
      return false;
    }
    for (PCFElement ancestor = getParent(); ancestor != null; ancestor = ancestor.getParent()) {
      if (ancestor instanceof WizardStepSet && !((WizardStepSet) ancestor).isGroupAvailable()) {
        return false;
      }
    }
    return true;
  }
  
  public Object getIteratedValue() {
    return _iteratedValue;
  }

  public void setIteratedValue( final Object iteratedValue ) {
    _iteratedValue = iteratedValue;
  }

  public void onExit() {
    if( getWizardStepConfig().getOnExit() != null ) {
      // The exit action is fired with a null event.
      getWizardStepConfig().getOnExit().action(this, null);
    }
  }

  /**
   * Package-private hook that runs the before-save expression for its effect only; the result is
   * ignored.
   */
  void beforeSave() {
    if( getWizardStepConfig().getBeforeSave() != null ) {
      getWizardStepConfig().getBeforeSave().invoke(this);
    }
  }

  public void onEnterStep(final boolean enterScreen) {
    // _entered flips only once per widget instance, so onFirstEnterStep and the first-enter
    // expression run only on the first entry. The enter expression runs on every entry, after
    // them.
    if( ! _entered ) {
      _entered = true;
      
      onFirstEnterStep();

      if( getWizardStepConfig().getOnFirstEnter() != null ) {
        getWizardStepConfig().getOnFirstEnter().invoke(this);
      }
    }

    if( getWizardStepConfig().getOnEnter() != null ) {
      getWizardStepConfig().getOnEnter().invoke(this);
    }

    // replace any existing screen with a newly included one
    removeChildrenOfType( ScreenWidget.class );
    final SectionWidget screen = includeSection( getScreenId(), getWizardStepConfig().getMode() );

    // Hooks always run before the new screen is included; enterScreen only controls whether that
    // new section is entered immediately.
    if( enterScreen ) {
      screen.enter();
    }
  }

  @Override
  public ScreenWidget getScreen() {
    return getChild(ScreenWidget.class);
  }

  public void onFirstEnterStep() {
  }

  /**
   * The widget itself leaves through the superclass first; having no screen is tolerated.
   */
  public void leaveAndRemoveScreen() {
    super.onLeave();

    ScreenWidget screen = getScreen();
    if( screen != null ) {
      //noinspection unchecked
      screen.leave();
      remove( screen );
    }
  }

  @Override
  public void addWizardSteps( List<WizardStep> wizardStepList ) {
    // This step is appended before the steps of its nested step sets, giving a pre-order list.
    wizardStepList.add( this );

    List<IWizardStepSet> wizardStepSets = getChildren( PCFElementByClassCriteria.WIZARD_STEP_SET );
    for( IWizardStepSet wizardStepSet : wizardStepSets ) {
      wizardStepSet.addWizardSteps( wizardStepList );
    }
  }

  @Override
  public void clearCachedSteps() {
    // Not a set, nothing to clear.
  }

  public String getNextStep() {
    // Conditions are checked in child order and the first that evaluates to TRUE decides; if none
    // match, the result is null.
    List<NextConditionElement> nextConditions = getChildren( NextConditionElement.class );
    for( NextConditionElement nextCondition : nextConditions ) {
      if( Boolean.TRUE.equals( nextCondition.getCondition().invoke(nextCondition) ) ) {
        return nextCondition.getDestination();
      }
    }
    return null;
  }

  public void setWizard( Wizard wizard ) {
    _wizard = wizard;
  }

  public Wizard getWizard() {
    // An explicitly set wizard takes precedence over the one found from the location.
    if( _wizard != null ) {
      return _wizard;
    }
    return (Wizard) getLocation();
  }

  public boolean isRefreshStepsOnExit() {
    return getWizardStepConfig().isRefreshStepsOnExit();
  }

  @Override
  public String getLabel() {
    // Label falls back to title here, and getTitleExpression falls back the other way, so either
    // attribute alone serves for both.
    final IMethodHandle readableExpression = getWizardStepConfig().getLabel() == null
            ? getWizardStepConfig().getTitle()
            : getWizardStepConfig().getLabel();
    final Object value = readableExpression.invoke(this);
    return value == null ? null : value.toString();
  }

  @Override
  public String getShortcut() {
    return getWizardStepConfig().getShortcut();
  }

  @Override
  public boolean isVisited() {
    return _entered;
  }

  public String getTitle() {
    return ExpressionUtil.asStringOrEmpty(getTitleExpression(), this);
  }

  public IMethodHandle getTitleExpression() {
    return getWizardStepConfig().getTitle() == null ? getWizardStepConfig().getLabel() : getWizardStepConfig().getTitle();
  }

  public IMethodHandle getAllowNext() {
    return getWizardStepConfig().getAllowNext();
  }

  public IMethodHandle getAllowFinish() {
    return getWizardStepConfig().getAllowFinish();
  }

  public boolean isAlwaysShowNext() {
    return getWizardStepConfig().isShowNextIfLastStep();
  }

  /**
   * Returns true if the step's 'save' expression evaluates to true
   */
  public boolean isSave() {
    //noinspection SimplifiableIfStatement
    IMethodHandle expression = getWizardStepConfig().getSave();
    return expression == null ? false : (Boolean) expression.invoke(this);
  }

  @Override
  public boolean isIndependent() {
    return getWizardStepConfig().isIndependent();
  }

  /**
   * Returns the id of the associated screen, whether statically defined in the pcf or dynamically
   * defined in the 'screen' attribute
   */
  public PCFSharedSectionConstructorExpression getScreenId() {
    return getWizardStepConfig().getScreen();
  }

  /**
   * Returns the configuration element for the wizard step
   */
  @SuppressWarnings({"unchecked"})
  protected WizardStepConfig getWizardStepConfig() {
    return (WizardStepConfig) getConfig();
  }

  public boolean handlesValidationIssue(final KeyableBean bean, final ValidationIssue issue) {
    final IMethodHandle handlesValidationIssueExpr = getWizardStepConfig().getHandlesValidationIssue();
    return handlesValidationIssueExpr != null && Boolean.TRUE.equals(handlesValidationIssueExpr.invoke(this, bean));
  }

  public String getSmokeTestStepId() {
    return getId() != null ? getId() : getScreen().getId();
  }

  @Override
  public Object getPropertyValue( final String propertyName ) {
    // Only the enclosing iterator's entry name resolves, to the iterated value; every other name
    // yields null.
    return propertyName.equals( getWizardStepConfig().getWizardStepIteratorConfig().getEntryName() )  ? _iteratedValue : null;
  }

  @Override
  public void setPropertyValue( final String propertyName, Object value ) {
    // This provider is read-only: any write throws.
    throw new UnsupportedOperationException( "Should not be setting value" );
  }
  
  private Object _iteratedValue;
  private Wizard _wizard;
  private boolean _entered = false;
}
