/*
 * Configures a section widget whose id must end in "MenuLinks" and whose page links may render as
 * a dropdown. The renderer string given to setPageLinksRenderer decides dropdown mode, and
 * dropdown mode in turn picks the smoke-test base type.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;

/**
 * The widget configuration for {@link MenuLinksWidget}.
 */
public class MenuLinksWidgetConfig extends SectionWidgetConfig {
  private static final String DROPDOWN_STYLE = "PageLinksDropdown";

  private String _pageLinksRenderer;

  public void setPageLinksRenderer(String pageLinksRenderer) {
    _pageLinksRenderer = pageLinksRenderer;
  }

  public boolean isRenderAsDropdown() {
    // Null-safe: with no renderer set, or any value other than the dropdown style, this returns
    // false.
    return DROPDOWN_STYLE.equals(_pageLinksRenderer);
  }

  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl vctx) {
    super.onVerifyWithTypesPopulated(vctx);
    // MenuLinks widgets must have IDs ending with "MenuLinks"
    verifyIdSuffix("MenuLinks");
  }
  
  @Override
  protected String getIdSuffix() {
    return "MenuLinks";
  }
  
  public String getBaseSectionTypeName() {
    return "pcf.api.MenuLinks";
  }

  public String getSmokeTestBaseType() {
    return isRenderAsDropdown() ? "gw.smoketest.platform.web.SelectElement" : super.getSmokeTestBaseType();
  }
}
