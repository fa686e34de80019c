/*
 * Runtime cell widget built from its matching select-button cell config, adding nothing to the
 * base cell.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.listview.cell.CellWidget;

public class ListDetailSelectButtonCellWidget<T extends ListDetailSelectButtonCellWidgetConfig> extends CellWidget<T>
{
  public ListDetailSelectButtonCellWidget(T config)
  {
    super(config);
  }

}
