/*
 * Prints one row as a CSV line. It takes all of the row's cells, or only those at the indexes the
 * CSV context lists as selected. Each cell prints through the context, with separators between
 * cells and an end of line after the last.
 */
package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.CSVRenderer;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CsvRowHelper extends AbstractRowPrintHelper {
  public CsvRowHelper(PrintContext context, Widget widget) {
    super(context, widget);
  }

  public void print() throws IOException {
    renderOutput(getCsvCells());
  }

  public void beginListView() {
  }

  private List<CellWidget> getCsvCells() {
    List<CellWidget> allCells = getCells();
    List<CellWidget> result = allCells;
    List<Integer> customCsvColumns = ((CsvPrintContext) getContext()).getSelectedColumns();
    // A null or empty selection keeps every cell; otherwise indexes are taken in selection order,
    // duplicates repeat a cell, and indexes at or past the cell count are dropped, e.g. selection
    // [2, 0, 5] over 3 cells yields cells 2 then 0.
    if (customCsvColumns != null && !customCsvColumns.isEmpty()) {
       result = new ArrayList<CellWidget>();
       for (Integer col : customCsvColumns) {
        if (col < allCells.size()) {
          result.add(allCells.get(col));
        }
       }
    }
    return result;
  }

  private void renderOutput(List<CellWidget> cells) throws IOException {
    CsvPrintContext context = (CsvPrintContext) getContext();
    for (Iterator<CellWidget> it = cells.iterator(); it.hasNext();) {
      CellWidget cell = it.next();
      cell.print(context);
      // The separator is written only between cells, never after the last one.
      if (it.hasNext()) {
       ((CSVRenderer) context.getPrintRenderer()).printSeparator();
      }
    }
    ((CSVRenderer) context.getPrintRenderer()).printEndline();
  }
}
