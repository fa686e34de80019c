/*
 * Panel reference widget that points at a ModalCellWidget and exposes the cell config held by its
 * own config.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.panel.PanelRefWidget;

public class ModalCellRefWidget<T extends ModalCellRefWidgetConfig> extends PanelRefWidget<T>
{
  public ModalCellRefWidget( T config )
  {
    super( config );
  }

  @Override
  protected Class getReferenceType()
  {
    return ModalCellWidget.class;
  }

  public CellWidgetConfig getCellWidgetConfig()
  {
    // The cast holds because T is bounded by ModalCellRefWidgetConfig.
    return ((ModalCellRefWidgetConfig) getConfig()).getCellWidgetConfig();
  }
}
