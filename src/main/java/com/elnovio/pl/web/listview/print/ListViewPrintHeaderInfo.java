package com.elnovio.pl.web.listview.print;

import java.util.Map;

/**
 * The columns of a list view that fit on the printed page, by cell position, and whether the list
 * view has a nonstandard layout that is printed without a header.
 */
public class ListViewPrintHeaderInfo {
  private final Map<Integer, PrintableColumnInfo> _printableColumns;
  private final boolean _nonstandard;

  public ListViewPrintHeaderInfo(Map<Integer, PrintableColumnInfo> printableColumns, boolean nonstandard) {
    _printableColumns = printableColumns;
    _nonstandard = nonstandard;
  }

  public Map<Integer, PrintableColumnInfo> getPrintableColumns() {
    return _printableColumns;
  }

  public boolean isNonstandard() {
    return _nonstandard;
  }
}
