/*
 * Configures a section whose id must end in "MenuItemSet": verification runs the section checks
 * first, then the suffix check, and reports pcf.api.MenuItemSet as its base type.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;

public class MenuItemSetWidgetConfig extends SectionWidgetConfig {
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);
    verifyIdSuffix("MenuItemSet");
  }

  protected String getIdSuffix() {
    return "MenuItemSet";
  }


  public String getBaseSectionTypeName() {
    return "pcf.api.MenuItemSet";
  }
}
