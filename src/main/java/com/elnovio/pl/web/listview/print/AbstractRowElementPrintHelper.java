package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.print.PrintTemplateParameterSet;

/**
 * Holds the print context and the row element a helper prints.
 */
abstract class AbstractRowElementPrintHelper implements RowElementPrintHelper {

  private PrintContext _context;
  private Widget _rowElement;

  protected AbstractRowElementPrintHelper(PrintContext context, Widget rowElement) {
    _context = context;
    _rowElement = rowElement;
  }

  public PrintContext getContext() {
    return _context;
  }

  public Widget getRowElement() {
    return _rowElement;
  }

  /**
   * Template parameters for a list view whose header cannot be built from its columns: a "ghost"
   * header with no columns, so the table is written without a visible header row.
   */
  protected PrintTemplateParameterSet buildTemplateWithEmptyHeaderRow() {
    return new PrintTemplateParameterSet()
      .addBoolean(ListViewPrintUtils.TEMPLATE_VARIABLE_ALTCOLOR, false)
      .addBoolean(ListViewPrintUtils.TEMPLATE_VARIABLE_EMBEDDED, false)
      .addBoolean(ListViewPrintUtils.TEMPLATE_VARIABLE_GHOSTHEADER, true)
      .addList(ListViewPrintUtils.TEMPLATE_VARIABLE_COLUMNS, null);
  }
}
