/*
 * Prints a list-view cell for FOP output by opening the cell with a font colour name, a bold flag
 * and the cell alignment, then closing it. For CSV output, nothing is written around the cell. A
 * cell is bold when its row renders as a smart header or when it sits inside an
 * IteratorFooterWidget.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorFooterWidget;
import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.color.GWColor;

import java.io.IOException;

public class CellWidgetPrinter extends DefaultWidgetPrinter {
  @Override
  protected void printBegin( PrintContext context, Widget widget ) throws IOException {
    // Any widget that is not a CellWidget makes this cast throw ClassCastException.
    CellWidget<?> cellWidget = (CellWidget)widget;
    String fontString = null;
    if (cellWidget.getValueWidget() != null) {
      // The colour is passed as its CSS Level 3 name. It is null when there is no value widget, no
      // font colour, or no such name for the colour.
      fontString = cellWidget.getValueWidget().getFontColor()
              .flatMap(GWColor::getCssColorLevel3Name)
              .orElse(null);
    }
    ((FOPRenderer) context.getPrintRenderer()).printListViewCellStart(fontString, isBold(cellWidget), cellWidget.getAlign());
  }

  /**
   * Header and footer cells are both bold; subclasses can override any of these three checks.
   */
  protected boolean isBold(final CellWidget cellWidget) {
    return isHeaderCell(cellWidget) || isFooterCell(cellWidget);
  }

  protected boolean isHeaderCell(final CellWidget cellWidget) {
    return cellWidget.getRow().isRenderAsSmartHeader();
  }

  protected boolean isFooterCell(final CellWidget cellWidget) {
    // Walks all ancestors, so a cell nested at any depth under the footer counts as a footer cell.
    return PCFElementFindUtil.findAncestorByClass( cellWidget, IteratorFooterWidget.class ) != null;
  }

  /**
   * Like printBegin, this casts the print renderer to FOPRenderer.
   */
  @Override
  protected void printEnd( PrintContext context, Widget widget ) throws IOException {
    ((FOPRenderer) context.getPrintRenderer()).printListViewCellEnd();
  }

  @Override
  public void printBegin(CsvPrintContext context, Widget widget) throws IOException {
    // no begin elements to print
  }

  @Override
  public void printEnd(CsvPrintContext context, Widget widget) throws IOException {
    // no end elements to print
  }
}
