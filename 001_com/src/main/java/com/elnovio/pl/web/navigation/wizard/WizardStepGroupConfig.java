/*
 * Configuration for a wizard step group. It holds a string label expression, a shortcut and a
 * collapse flag, and during verification it checks the element id against the WizardStepGroup
 * suffix that getIdSuffix also reports.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;

public class WizardStepGroupConfig extends SectionWidgetConfig
{
  /**
   * Compiled as a no-argument string expression with this config as its owner.
   */
  private NoArgExpression _label = new NoArgExpressionAsString( this, "label" );
  private String _shortcut;
  /**
   * Defaults to false, and WizardStepGroup.isCollapseIfNotCurrent reads it.
   */
  private boolean _collapseIfNotCurrent;

  public BaseMethodCall getLabel()
  {
    return _label.get();
  }

  public void setLabel( String label )
  {
    _label.set( label );
  }

  public boolean isCollapseIfNotCurrent()
  {
    return _collapseIfNotCurrent;
  }

  public void setCollapseIfNotCurrent( boolean collapseIfNotCurrent )
  {
    _collapseIfNotCurrent = collapseIfNotCurrent;
  }

  /**
   * The keyboard shortcut of this group.
   */
  public String getShortcut()
  {
    return _shortcut;
  }

  public void setShortcut( String shortcut )
  {
    _shortcut = shortcut;
  }

  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );

    // The id suffix check runs after the superclass verification has completed.
    verifyIdSuffix( "WizardStepGroup" );
  }

  protected String getIdSuffix()
  {
    return "WizardStepGroup";
  }

  public String getBaseSectionTypeName()
  {
    return "pcf.api.WizardStepGroup";
  }

  public String getSmokeTestBaseType()
  {
    // The group reuses the smoke-test base type defined for wizard steps, so groups and steps are
    // tested through the same menu-link type.
    return WizardStepConfig.SMOKETEST_WIZARD_MENU_LINK;
  }

  @Override
  public boolean isTestable()
  {
    return true;
  }
}
