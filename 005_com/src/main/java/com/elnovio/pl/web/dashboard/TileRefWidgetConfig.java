/*
 * Configuration for a panel reference that reports TileWidgetConfig as its reference type,
 * matching the TileWidget type on the widget side.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;

public class TileRefWidgetConfig extends PanelRefWidgetConfig {

  private static final String[] TILE = new String[]{"Tile"};

  @Override
  protected Class<? extends SectionWidgetConfig> getReferenceType() {
    return TileWidgetConfig.class;
  }
}
