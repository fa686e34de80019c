/*
 * Section widget for a modal cell, adding nothing beyond its config type bound.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.SectionWidget;

public class ModalCellWidget<T extends ModalCellWidgetConfig> extends SectionWidget<T>
{
  public ModalCellWidget( T config )
  {
    super( config );
  }
}
