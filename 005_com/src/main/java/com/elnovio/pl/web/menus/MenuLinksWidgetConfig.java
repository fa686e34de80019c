/*
 * Menu-links section config whose own setting decides whether the links render as a dropdown.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.SectionWidgetConfig;

public class MenuLinksWidgetConfig
  extends SectionWidgetConfig
{
  private static final String DROPDOWN_STYLE = "PageLinksDropdown";

  private String _pageLinksRenderer;

  public boolean isRenderAsDropdown()
  {
    // Written this way so that an unset renderer name (null) gives false instead of throwing.
    return DROPDOWN_STYLE.equals( _pageLinksRenderer );
  }

}
