/*
 * Panel reference configuration whose referenced configuration type is TileInputSetWidgetConfig,
 * with no other settings of its own.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;

public class TileInputSetRefWidgetConfig extends PanelRefWidgetConfig
{
  protected Class<? extends SectionWidgetConfig> getReferenceType()
  {
    return TileInputSetWidgetConfig.class;
  }
}
