package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;

/**
 * Base of the helpers that print a single row widget.
 */
abstract class AbstractRowPrintHelper extends AbstractRowElementPrintHelper {

  protected AbstractRowPrintHelper(PrintContext context, Widget rowWidget) {
    super(context, rowWidget);
  }

  public RowWidget getRowWidget() {
    return (RowWidget) getRowElement();
  }

  /**
   * The cells of the row without the implicit ones (such as the checkbox cell), in the order the
   * header row lists them.
   */
  public List<CellWidget> getCells() {
    return getRowWidget().getNonImplicitCells();
  }

  public boolean isAlternateStyle() {
    return getRowWidget().isAlternateStyle();
  }
}
