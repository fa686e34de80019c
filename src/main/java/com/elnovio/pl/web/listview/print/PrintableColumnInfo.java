package com.elnovio.pl.web.listview.print;

/**
 * The print width of a printable column and its position among the printed columns.
 */
public class PrintableColumnInfo {
  private final String _printWidth;
  private final int _position;

  public PrintableColumnInfo(String printWidth, int position) {
    _printWidth = printWidth;
    _position = position;
  }

  public String getPrintWidth() {
    return _printWidth;
  }

  public int getPosition() {
    return _position;
  }
}
