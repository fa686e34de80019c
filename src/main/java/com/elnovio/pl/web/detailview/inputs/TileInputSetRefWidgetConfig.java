/*
 * Configuration whose reference must resolve to a TileInputSetWidgetConfig.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;

public class TileInputSetRefWidgetConfig extends AbstractRefWidgetConfig {

  @Override
  protected Class<? extends SectionWidgetConfig> getReferenceType() {
    return TileInputSetWidgetConfig.class;
  }
}
