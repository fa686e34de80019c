package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.panel.AbstractPanelDefWidgetConfig;

/**
 * Config for a ListView element. Verification checks its id suffix, and it names pcf.api.ListView
 * as its base section type.
 */
public class ListViewWidgetConfig extends AbstractPanelDefWidgetConfig
{

  @Override
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated(context);

    verifyIdSuffix("ListView");
  }

  @Override
  protected String getIdSuffix()
  {
    return ID_SUFFIX;
  }

  public static final String ID_SUFFIX = "LV";

  @Override
  // WARNING: this should only be call on widgets that are being used in a section (i.e. ListView, RowSet, DetailViewPanel, ...)
  public String getBaseSectionTypeName()
  {
    return "pcf.api.ListView";
  }
}
