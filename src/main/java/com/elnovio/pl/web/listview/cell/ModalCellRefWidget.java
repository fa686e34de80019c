/*
 * Reference widget whose target type is ModalCellWidget; it exposes the CellWidgetConfig held by
 * its ModalCellRefWidgetConfig.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.panel.AbstractRefWidget;

public class ModalCellRefWidget<T extends ModalCellRefWidgetConfig> extends AbstractRefWidget<T> {

  public ModalCellRefWidget(T config){
    super( config );
  }

  @Override
  protected Class getReferenceType(){
    return ModalCellWidget.class;
  }

  public CellWidgetConfig getCellWidgetConfig(){
    return getConfig().getCellWidgetConfig();
  }

}
