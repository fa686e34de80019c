/*
 * Runtime widget for one wizard step, driven by the WizardStepConfig it gets from
 * getCompiledElement. Visibility and availability combine the step's own expression with the group
 * flags of every enclosing WizardStepSet. onEnterStep runs the first-enter hooks once per instance
 * and then rebuilds the step's screen child on every entry; leaveAndRemoveScreen tears it down
 * again. When the step is iterated, its current value is stored here and exposed read-only under
 * the config's entry name.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFNativePropertyProvider;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.widget.Widget;

import gw.api.validation.ValidationIssue;

import java.util.List;

public class WizardStep extends Widget implements IWizardStep, PCFNativePropertyProvider
{
  /**
   * Holds the element set by setIteratedValue; getPropertyValue returns it under the config's
   * entry name.
   */
  private Object _iteratedValue;
  /**
   * Set to true on the first onEnterStep and never reset here, so the first-enter hooks run at
   * most once per step instance.
   */
  private boolean _entered = false;
  /**
   * An explicitly assigned wizard; while it is null, getWizard falls back to the widget's
   * location.
   */
  private Wizard _wizard;

  public WizardStep( WizardStepConfig config )
  {
    super( config );
  }


  public boolean isWidgetVisible()
  {
    // A missing visible expression means visible; otherwise only a Boolean TRUE result counts, so
    // a null or false result hides the step.
    if( getWizardStepConfig().getVisible() != null && !Boolean.TRUE.equals( getWizardStepConfig().getVisible().invoke( this ) ) )
    {
      return false;
    }

    // Walks all ancestors, not just the direct parent. Any WizardStepSet whose isGroupVisible is
    // false hides the step, and other ancestor types are skipped.
    PCFElement parent = getParent();
    while( parent != null )
    {
      if( parent instanceof WizardStepSet )
      {
        if( !((WizardStepSet)parent).isGroupVisible() )
        {
          return false;
        }
      }
      parent = parent.getParent();
    }

    return true;
  }

  public boolean isAvailable()
  {
    // Same rule as visibility: no expression means available, and only a Boolean TRUE result keeps
    // the step available.
    if( getWizardStepConfig().getAvailable() != null && !Boolean.TRUE.equals( getWizardStepConfig().getAvailable().invoke( this ) ) )
    {
      return false;
    }

    // Any enclosing WizardStepSet with isGroupAvailable false makes the step unavailable, however
    // deep it is nested.
    PCFElement parent = getParent();
    while( parent != null )
    {
      if( parent instanceof WizardStepSet )
      {
        if( !((WizardStepSet)parent).isGroupAvailable() )
        {
          return false;
        }
      }
      parent = parent.getParent();
    }

    return true;
  }

  public Object getIteratedValue()
  {
    return _iteratedValue;
  }

  public void setIteratedValue( Object value )
  {
    _iteratedValue = value;
  }

  public void onExit()
  {
    // The exit action runs with this step as context and null as its second argument.
    if( getWizardStepConfig().getOnExit() != null )
    {
      getWizardStepConfig().getOnExit()
        .action( this, null );
    }
  }

  void beforeSave()
  {
    // getBeforeSave returns the statement wrapper itself, so the check is on the compiled call it
    // holds.
    if( getWizardStepConfig().getBeforeSave().get() != null )
    {
      getWizardStepConfig().getBeforeSave().get().invoke( this );
    }
  }

  public void onEnterStep( boolean enterScreen )
  {
    // The onFirstEnterStep subclass hook runs before the configured onFirstEnter expression.
    if( !_entered )
    {
      _entered = true;
      onFirstEnterStep();
      if( getWizardStepConfig().getOnFirstEnter() != null )
      {
        getWizardStepConfig().getOnFirstEnter().invoke( this );
      }
    }
    // Drops any screen left from an earlier entry before the configured screen is included again
    // in the configured mode.
    removeChildrenOfType( ScreenWidget.class );
    SectionWidget screen = includeSection( getScreenId(), getWizardStepConfig().getMode() );
    // With enterScreen false the screen is still included, but its enter is not called.
    if( enterScreen )
    {
      screen.enter();
    }
  }

  /**
  * @return the screen included by this step, or null if there is none.
  */
  public ScreenWidget getScreen()
  {
    return getChild( ScreenWidget.class );
  }

  public void onFirstEnterStep()
  {
  }

  public void leaveAndRemoveScreen()
  {
    // Runs the widget's own leave handling first. A step without a screen child skips the screen
    // leave and removal.
    super.onLeave();
    ScreenWidget screen = getScreen();
    if( screen != null )
    {
      screen.leave();
      remove( screen );
    }
  }

  public void addWizardSteps( List<WizardStep> steps )
  {
    // The step adds itself before descending into nested step sets in child order. For example,
    // step A with nested set {B, C} yields A, B, C.
    steps.add( this );
    List<IWizardStepSet> wizardStepSets = getChildren( IWizardStepSet.class );
    for( IWizardStepSet wizardStepSet : wizardStepSets )
    {
      wizardStepSet.addWizardSteps( steps );
    }
  }

  public void clearCachedSteps()
  {
  }

  public String getNextStep()
  {
    // Conditions are tried in child order, and the first one whose condition evaluates to TRUE
    // supplies the destination; null means no condition matched.
    List<NextConditionElement> conditions = getChildren( NextConditionElement.class );
    for( NextConditionElement condition : conditions )
    {
      if( Boolean.TRUE.equals( condition.getCondition().invoke( condition ) ) )
      {
        return condition.getDestination();
      }
    }
    return null;
  }

  public void setWizard( Wizard wizard )
  {
    _wizard = wizard;
  }

  public Wizard getWizard()
  {
    if( _wizard != null )
    {
      return _wizard;
    }

    // A cast, so a location that is not a Wizard throws ClassCastException.
    return (Wizard)getLocation();
  }

  public boolean isRefreshStepsOnExit()
  {
    return getWizardStepConfig().isRefreshStepsOnExit();
  }

  public String getLabel()
  {
    // The label falls back to the title, while getTitleExpression prefers the title and falls back
    // to the label. A null result gives a null label.
    BaseMethodCall readableExpression = getWizardStepConfig().getLabel() == null ? getWizardStepConfig().getTitle() : getWizardStepConfig().getLabel();
    Object value = readableExpression.invoke( this );
    return value == null
      ? null
      : value.toString();
  }

  public String getShortcut()
  {
    return getWizardStepConfig().getShortcut();
  }

  public String getTitle()
  {
    // Unlike getLabel, the result goes through ExpressionUtil.asStringOrEmpty.
    return ExpressionUtil.asStringOrEmpty( getTitleExpression(), this );
  }

  public BaseMethodCall getTitleExpression()
  {
    return getWizardStepConfig().getTitle() == null ? getWizardStepConfig().getLabel() : getWizardStepConfig().getTitle();
  }

  public BaseMethodCall getAllowNext()
  {
    return getWizardStepConfig().getAllowNext();
  }

  public BaseMethodCall getAllowFinish()
  {
    return getWizardStepConfig().getAllowFinish();
  }

  public boolean isAlwaysShowNext()
  {
    return getWizardStepConfig().isShowNextIfLastStep();
  }

  public boolean isSave()
  {
    BaseMethodCall handler = getWizardStepConfig().getSave();
    // A missing save expression means no save; otherwise the result is cast and unboxed as a
    // Boolean.
    return handler == null
      ? false
      : (Boolean)handler.invoke( this );
  }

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
    return (WizardStepConfig)getCompiledElement();
  }

  public boolean handlesValidationIssue( KeyableBean bean, ValidationIssue issue )
  {
    BaseMethodCall handlesValidationIssueExpr = getWizardStepConfig().getHandlesValidationIssue();
    // The bean is passed to the expression as its argument, and anything other than TRUE means the
    // issue is not handled here.
    return handlesValidationIssueExpr != null && Boolean.TRUE.equals( handlesValidationIssueExpr.invoke( this, bean ) );
  }

  public String getSmokeTestStepId()
  {
    // Uses the step's own id when there is one, otherwise the id of its screen.
    return getId() != null ? getId() : getScreen().getId();
  }

  public Object getPropertyValue( String name )
  {
    // Only the config's entry name resolves, and every other name yields null.
    return name.equals( getWizardStepConfig().getEntryName() ) ? _iteratedValue : null;
  }

  @Override
  public void setPropertyValue( String name, Object value )
  {
    // The iterated value is read-only through this interface and is set only through
    // setIteratedValue.
    throw new UnsupportedOperationException( "Should not be setting value" );
  }
}
