/*
 * A section widget for menu links that can detach its MenuItemWidget children, returning the
 * removed list, and reports its config's dropdown setting.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.SectionWidget;

import java.util.List;

public class MenuLinksWidget extends SectionWidget {
  public MenuLinksWidget(MenuLinksWidgetConfig pcf) {
    super(pcf);
  }

  public List detachSubMenuItems() {
    return removeChildrenOfType(MenuItemWidget.class);
  }

  public boolean isRenderAsDropdown() {
    return ((MenuLinksWidgetConfig)getCompiledElement()).isRenderAsDropdown();
  }
}
