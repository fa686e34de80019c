/*
 * Runtime widget for a detail view column, which tells the renderer whether it is first and
 * whether dividers apply.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.widget.Widget;

/**
 * A baby DivWidget
 *
 */
public class InputColumnWidget extends Widget
{
  public InputColumnWidget( InputColumnWidgetConfig config )
  {
    super( config );
  }

  public boolean isFirstColumn()
  {
    // First means no InputColumnWidget sibling lies to its left. Other widget types to the left do
    // not count.
    return PCFElementFindUtil.findLeftSibling( this, InputColumnWidget.class ) == null;
  }

  public boolean hasBorder()
  {
    // False when the column has no detail view ancestor.
    DetailViewWidget dv = PCFElementFindUtil.findAncestor(this, DetailViewWidget.class);
    return dv != null && dv.hasColumnDivider();
  }
}
