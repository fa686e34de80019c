/*
 * Defines a list view cell widget that is built from a format-cell config, can be stacked, and has
 * top as its default vertical alignment.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.layout.IStackedWidget;
import com.elnovio.pl.web.config.types.WidgetVerticalAlignment;
import com.elnovio.pl.web.listview.cell.CellWidget;

public class FormatCellWidget<T extends FormatCellWidgetConfig> extends CellWidget<T> implements IStackedWidget<T>
{
  public FormatCellWidget( T config )
  {
    super( config );
  }

  protected WidgetVerticalAlignment getDefaultVerticalAlignment()
  {
    return WidgetVerticalAlignment.TOP;
  }

}
