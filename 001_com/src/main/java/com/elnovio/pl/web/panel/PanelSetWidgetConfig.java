/*
 * Configuration for a panel set def whose verification additionally requires the id suffix
 * "PanelSet".
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;

public class PanelSetWidgetConfig extends AbstractPanelDefWidgetConfig implements PanelContainerConfig
{

  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context)
  {
    super.onVerifyWithTypesPopulated(context);
    // The suffix check runs after the inherited checks.
    verifyIdSuffix("PanelSet");
  }

  @Override
  protected String getIdSuffix()
  {
    return "PanelSet";
  }

  @Override
  public String getBaseSectionTypeName()
  {
    return "pcf.api.PanelSet";
  }

}
