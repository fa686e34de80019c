/*
 * Configuration for the accelerated menu actions section: verification requires ids to end in the
 * same suffix that getIdSuffix reports, and the base section type name is fixed here.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;

public class AcceleratedMenuActionsWidgetConfig extends SectionWidgetConfig
{
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl iContext )
  {
    super.onVerifyWithTypesPopulated( iContext );

    verifyIdSuffix( "AcceleratedMenuActions" );
  }

  protected String getIdSuffix()
  {
    return "AcceleratedMenuActions";
  }

  public String getBaseSectionTypeName()
  {
    return "pcf.api.AcceleratedMenuActions";
  }
}
