package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;

import java.util.List;

/**
 * A PCF containment element that groups wizard steps together. This is actually part of the Dependency Injection
 * scheme, and provides a way to apply the conditional inclusion of elements directly rather than having to edit the
 * construction script.
 * 
 */
public class WizardStepSet extends SectionWidget implements IWizardStepSet
{
  public WizardStepSet( WizardStepSetConfig config )
    {
    super( config );
    }

  public void addWizardSteps( List<WizardStep> steps )
    {
    // Nested step sets are asked in child order, so each one appends its steps to the shared list
    // in that order.
    List<IWizardStepSet> wizardStepSets = getChildren( PCFElementByClassCriteria.WIZARD_STEP_SET );
    for( IWizardStepSet wizardStepSet : wizardStepSets )
      {
      wizardStepSet.addWizardSteps( steps );
      }
    }

  public void clearCachedSteps()
    {
    // nothing cached here
    }

  /**
   * A missing visible expression means visible. Any result other than Boolean.TRUE, including
   * null, counts as hidden.
   */
  boolean isGroupVisible()
    {
    IMethodHandle visible = ((WizardStepSetConfig)getConfig()).getVisible();
    //noinspection SimplifiableIfStatement
    if( visible == null )
      {
      return true;
      }
    else
      {
      return Boolean.TRUE.equals( visible.invoke( this ) );
      }
    }

  /**
   * This follows the same rule as isGroupVisible: no expression means available, and only
   * Boolean.TRUE enables the group.
   */
  boolean isGroupAvailable()
    {
    IMethodHandle available = ((WizardStepSetConfig)getConfig()).getAvailable();
    //noinspection SimplifiableIfStatement
    if( available == null )
      {
      return true;
      }
    else
      {
      return Boolean.TRUE.equals( available.invoke( this ) );
      }
    }

  public String getMode()
    {
    return ((WizardStepSetConfig)getConfig()).getMode();
    }
}
