package com.elnovio.pl.web.menus;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;

import java.util.Set;

/**
 * The tab bar base section.
 */
public class TabBarWidgetConfig extends SectionWidgetConfig
{
  @Override
  public boolean isRootNamingContainer()
  {
    // The tab bar is always the root naming container for its contents
    return true;
  }

  @Override
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );
    // Must stay equal to getIdSuffix. Ids that do not end in "TabBar" fail verification.
    verifyIdSuffix( "TabBar" );
  }

  @Override
  protected String getIdSuffix()
  {
    return "TabBar";
  }

  @Override
  public String getBaseSectionTypeName()
  {
    return "pcf.api.TabBar";
  }

  @Override
  public void addTestableChildConfigs( Set<PCFElementConfig> configs )
  {
    super.addTestableChildConfigs( configs );
    // Adds the quick-jump config to the smoke-test children. Subclasses return false from
    // hasQuickJumpForSmokeTest to leave it out.
    if( hasQuickJumpForSmokeTest() )
    {
      configs.add( PLDependencies.getPCFService().getQuickJumpConfig() );
    }
  }

  /**
   * Is this section container expected to render a PCF:QuickJump in the context of a Smoke Test cheat sheet?
   */
  protected boolean hasQuickJumpForSmokeTest()
  {
    return true;
  }
}
