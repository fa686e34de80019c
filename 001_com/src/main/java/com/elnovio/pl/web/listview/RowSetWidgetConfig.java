/*
 * Configuration for a RowSet section: verification requires the "RowSet" id suffix, which is also
 * the id suffix it reports, and its base section type is pcf.api.RowSet.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;

public class RowSetWidgetConfig extends SectionWidgetConfig
{
  @Override
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated(context);

    verifyIdSuffix("RowSet");
  }

  @Override
  protected String getIdSuffix()
  {
    return "RowSet";
  }

  @Override
  public String getBaseSectionTypeName()
  {
    return "pcf.api.RowSet";
  }
}
