/*
 * Config counterpart of the row set reference, naming RowSetWidgetConfig as the reference type
 * reported to the AbstractRefWidgetConfig base.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;

public class RowSetRefWidgetConfig extends AbstractRefWidgetConfig {
  @Override
  protected Class<? extends SectionWidgetConfig> getReferenceType() {
    return RowSetWidgetConfig.class;
  }
}
