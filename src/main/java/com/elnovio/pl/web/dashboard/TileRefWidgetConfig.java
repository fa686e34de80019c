/*
 * Configuration for a tile reference, which names TileWidgetConfig as the section configuration it
 * points to.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;

public class TileRefWidgetConfig extends AbstractRefWidgetConfig {
  private static final String[] TILE = {"Tile"};

  @Override
  protected Class<? extends SectionWidgetConfig> getReferenceType() {
    // Limits the referenced configuration to tile section configs.
    return TileWidgetConfig.class;
  }
}
