/*
 * Runtime cell widget built from a link cell config, which also takes part in stacked-widget
 * layout.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.layout.IStackedWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;

public class LinkCellWidget<T extends LinkCellWidgetConfig> extends CellWidget<T> implements IStackedWidget<T>
{
  public LinkCellWidget(T config)
  {
    super(config);
  }

}
