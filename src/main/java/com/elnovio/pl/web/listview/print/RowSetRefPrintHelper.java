package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.listview.RowSetRefWidget;
import com.elnovio.pl.web.listview.RowSetWidget;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;

/**
 * Prints the rows of the row set inside a row set reference. Only PDF output prints them; CSV
 * output ignores row sets.
 */
class RowSetRefPrintHelper extends AbstractRowElementPrintHelper {

  public RowSetRefPrintHelper(PrintContext context, Widget widget) {
    super(context, widget);
  }

  /**
   * Each visible row of the row set is printed as a top-level row would be, with the row color
   * flipped before it, so consecutive visible rows alternate.
   */
  public void print() throws IOException {
    if (!(getContext() instanceof PdfPrintContext)) {
      return;
    }
    PdfPrintContext.LocalListViewPrintContext localListViewPrintContext = ((PdfPrintContext) getContext()).getLocalListViewPrintContext();
    RowSetWidget<?> rowSet = ((RowSetRefWidget<?>) getRowElement()).getChild(RowSetWidget.class);
    if (rowSet != null) {
      for (RowWidget row : rowSet.getChildren(RowWidget.class)) {
        if (row.isVisible()) {
          localListViewPrintContext.setColor(!localListViewPrintContext.isColor());
          new PdfRowHelper(getContext(), row).print();
        }
      }
    }
  }

  /**
   * A list view that starts with a row set reference starts its table as for a plain row.
   */
  public void beginListView() throws IOException {
    if (getContext() instanceof PdfPrintContext) {
      new PdfRowHelper(getContext(), getRowElement()).beginListView();
    }
  }

  /**
   * The reference itself never alternates; its rows alternate as they are printed.
   */
  public boolean isAlternateStyle() {
    return false;
  }
}
