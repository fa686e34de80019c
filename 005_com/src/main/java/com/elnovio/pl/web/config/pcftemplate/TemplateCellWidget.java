/*
 * Cell widget for templates, generic over its config, passing that config to CellWidget unchanged.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.listview.cell.CellWidget;

public class TemplateCellWidget<T extends TemplateCellWidgetConfig> extends CellWidget<T>
{
  public TemplateCellWidget( T config)
  {
    super( config);
  }
}
