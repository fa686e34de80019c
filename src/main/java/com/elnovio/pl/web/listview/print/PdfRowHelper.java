package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Writes a single row widget to PDF through the FOPRenderer. With a standard header only the
 * printable columns are written, each in its column's position.
 */
class PdfRowHelper extends AbstractRowPrintHelper {

  public PdfRowHelper(PrintContext context, Widget widget) {
    super(context, widget);
  }

  @Override
  public PdfPrintContext getContext() {
    return (PdfPrintContext) super.getContext();
  }

  /**
   * An invisible row writes nothing, not even the row start and end.
   */
  public void print() throws IOException {
    if (getRowWidget().isVisible()) {
      FOPRenderer renderer = getFOPRenderer();
      renderer.printListViewRowStart(getContext().getLocalListViewPrintContext().isColor(), getRowStyle());
      for (Object cell : getPrintableCells()) {
        printCell(cell);
      }
      renderer.printListViewRowEnd();
    }
  }

  /**
   * A list view that starts with a plain row has no header row to take columns from, so the table
   * is started with an empty ("ghost") header.
   */
  public void beginListView() throws IOException {
    PdfPrintContext pdfPrintContext = getContext();
    pdfPrintContext.clearLocalListViewPrintContext();
    pdfPrintContext.getLocalListViewPrintContext().setListViewPrintHeaderInfo(
      new ListViewPrintHeaderInfo(Collections.<Integer, PrintableColumnInfo>emptyMap(), true));
    getFOPRenderer().printListViewStart(buildTemplateWithEmptyHeaderRow());
  }

  /**
   * @return the header, subheader or title style of this row, or null if it uses none of them.
   */
  ListViewPrintUtils.RowStyle getRowStyle() {
    RowWidget row = getRowWidget();
    return row.isRenderAsSmartHeader() ? ListViewPrintUtils.RowStyle.HEADER :
           row.isUseSubHeaderStyle() ? ListViewPrintUtils.RowStyle.SUBHEADER :
           row.isUseTitleStyle() ? ListViewPrintUtils.RowStyle.TITLE : null;
  }

  /**
   * With a nonstandard header every cell is printed as is; otherwise only the printable columns,
   * with a null marker for each column position skipped between two printable cells.
   */
  private List<Object> getPrintableCells() {
    ListViewPrintHeaderInfo info = getContext().getLocalListViewPrintContext().getListViewPrintHeaderInfo();
    List<CellWidget> allCells = getCells();
    if (info.isNonstandard()) {
      return new ArrayList<Object>(allCells);
    }
    Map printableColumnsTable = info.getPrintableColumns();
    List<Object> printableCells = new ArrayList<Object>();
    int lastPos = -1;
    for (int index = 0; index < allCells.size(); index++) {
      PrintableColumnInfo colInfo = (PrintableColumnInfo) printableColumnsTable.get(index);
      if (colInfo != null) {
        int currPos = colInfo.getPosition();
        if (lastPos >= 0) {
          for (int i = 0; i < currPos - lastPos - 1; i++) {
            printableCells.add(null);
          }
        }
        printableCells.add(allCells.get(index));
        lastPos = currPos;
      }
    }
    return printableCells;
  }

  /**
   * Null markers and cells flagged nonprintable print as blank cells, so later columns keep their
   * place.
   */
  private void printCell(Object cell) throws IOException {
    if (cell instanceof Widget && (!(cell instanceof CellWidget) || !((CellWidget) cell).isNonprintableCell())) {
      ((Widget) cell).print(getContext());
    }
    else {
      getFOPRenderer().printListViewCellStart(null, false, WidgetAlignment.CENTER);
      getFOPRenderer().printListViewCellEnd();
    }
  }

  private FOPRenderer getFOPRenderer() {
    return (FOPRenderer) getContext().getPrintRenderer();
  }
}
