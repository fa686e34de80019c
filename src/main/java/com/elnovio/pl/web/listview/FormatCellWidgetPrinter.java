/*
 * Prints a format cell to FOP output. Each cell is wrapped in a name-value view item, opened after
 * the base begin output and closed before the base end output, so the item sits inside the base
 * cell markup. The item start carries a flag that is true when the widget has any CellWidget
 * ancestor.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.listview.cell.CellWidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;

public class FormatCellWidgetPrinter extends CellWidgetPrinter
{
  /**
   * Matches any CellWidget, so any cell ancestor at all, not just a detail view, sets the embedded
   * flag.
   */
  private static final PCFElementFindCriteria EMBEDDED_DETAIL_VIEW_CRITERIA = new PCFElementFindCriteria()
  {
    @Override
    public boolean isMatch( PCFElement pcfElement )
    {
      return pcfElement instanceof CellWidget;
    }
  };

  @Override
  protected void printBegin( PrintContext context, Widget widget ) throws IOException
  {
    super.printBegin( context, widget );
    // The print renderer is cast to FOPRenderer, so this printer works only with a FOP print
    // context.
    boolean isEmbeddedDetailView = isEmbeddedDetailView( widget );
    (( FOPRenderer ) context.getPrintRenderer()).printNameValueViewItemStart( isEmbeddedDetailView );
  }

  @Override
  protected void printEnd( PrintContext context, Widget widget ) throws IOException
  {
    (( FOPRenderer ) context.getPrintRenderer()).printNameValueViewItemEnd();
    // The order here reverses printBegin, closing the name-value item before the base end output
    // so that the tags nest properly.
    super.printEnd( context, widget );
  }

  private boolean isEmbeddedDetailView( Widget widget )
  {
    PCFElement pcfElement = PCFElementFindUtil.findAncestorByCriteria( widget, EMBEDDED_DETAIL_VIEW_CRITERIA );
    return pcfElement != null;
  }

}
