/*
 * Configures info bar sections: verification requires ids ending in "InfoBar", and the section's
 * base type is pcf.api.InfoBar.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;

public class InfoBarWidgetConfig extends SectionWidgetConfig {
  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);
    // The required suffix is the same one getIdSuffix returns.
    verifyIdSuffix("InfoBar");
  }

  @Override
  protected String getIdSuffix() {
    return "InfoBar";
  }

  @Override
  public String getBaseSectionTypeName() {
    return "pcf.api.InfoBar";
  }
}
