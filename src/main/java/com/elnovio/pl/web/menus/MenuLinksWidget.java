/*
 * A section widget for menu links that always reports the west panel as its top-level panel,
 * passing its config straight to the superclass.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.widget.TopLevelPanelName;

public class MenuLinksWidget<T extends MenuLinksWidgetConfig> extends SectionWidget<T>
{
  public MenuLinksWidget(T config) {
    super(config);
  }

  @Override
  public TopLevelPanelName getTopLevelPanelName() {
    return TopLevelPanelName.WEST;
  }

}
