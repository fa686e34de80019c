/*
 * Section widget for accelerated menu actions, built from its config and always placed in the west
 * top-level panel.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.widget.TopLevelPanelName;

public class AcceleratedMenuActionsWidget<T extends AcceleratedMenuActionsWidgetConfig> extends SectionWidget<T> {
  public AcceleratedMenuActionsWidget( T config ) {
    super( config );
  }

  @Override
  public TopLevelPanelName getTopLevelPanelName() {
    return TopLevelPanelName.WEST;
  }
}
