/*
 * Config for a format cell. It adds a stacked setting, held as a method handle, to the base cell
 * config.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.layout.IStackedConfig;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;

public class FormatCellWidgetConfig extends CellWidgetConfig implements IStackedConfig
{
  @SuppressWarnings("FieldCanBeLocal")
  private IMethodHandle _stacked;

  @Override
  public IMethodHandle getStacked()
  {
    return _stacked;
  }

}
