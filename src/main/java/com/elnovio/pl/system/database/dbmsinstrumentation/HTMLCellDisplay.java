package com.elnovio.pl.system.database.dbmsinstrumentation;

/**
 * Renders the contents of an HTMLCell in its own way, in place of the cell's plain value.
 */
public interface HTMLCellDisplay {
  /**
   * Returns the HTML String to represent the HTMLCell
   * @param htmlCell the cell for which we need the HTML String
   * @return the HTML String to represent the HTMLCell
   */
  public String getHTMLString(HTMLCell htmlCell);
}
