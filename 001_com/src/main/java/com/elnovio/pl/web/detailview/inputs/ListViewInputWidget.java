/*
 * Panel input whose referenced widget type is ListViewWidget.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.listview.ListViewWidget;

public class ListViewInputWidget extends PanelInputWidget {

  public ListViewInputWidget(ListViewInputWidgetConfig compiledConfig) {
    super(compiledConfig);
  }

  @Override
  protected Class getReferenceType() {
    return ListViewWidget.class;
  }

}
