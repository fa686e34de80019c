package com.elnovio.pl.web.listview.print;

/**
 * One header column as the print template sees it. When isIcon is true, the label is the URL of
 * the icon.
 */
public class PrinterHeaderColumnInfo {
  private final String _label;
  private final boolean _icon;
  private final int _colSpan;
  private final boolean _visible;
  private final String _printWidth;

  public PrinterHeaderColumnInfo(String label, boolean icon, int colSpan, boolean visible, String printWidth) {
    _label = label;
    _icon = icon;
    _colSpan = colSpan;
    _visible = visible;
    _printWidth = printWidth;
  }

  public String getLabel() {
    return _label;
  }

  public boolean isIcon() {
    return _icon;
  }

  public int getColSpan() {
    return _colSpan;
  }

  public boolean isVisible() {
    return _visible;
  }

  public String getPrintWidth() {
    return _printWidth;
  }
}
