/*
 * Configuration for a tile that holds the title expression the tile evaluates to get its heading.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

public class TileWidgetConfig extends SectionWidgetConfig {
  private IMethodHandle _title;

  public IMethodHandle getTitle() {
    return _title;
  }
}
