/*
 * Action widget for a tab-bar link, built from its TabBarLinkWidgetConfig.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.ActionWidget;

public class TabBarLinkWidget extends ActionWidget {
  public TabBarLinkWidget(TabBarLinkWidgetConfig compiledElement) {
    super(compiledElement);
  }
}
