package com.elnovio.pl.system.database.dbmsinstrumentation;

/**
* This class handles displaying the cell's value as an anchor named after the part of the value before a separator
*/
public class PrefixAnchorCellDisplay implements HTMLCellDisplay {
  private String _separator;

  /**
   * Constructor
   * @param separator the text that ends the anchor name within the value, e.g. "("
   */
  public PrefixAnchorCellDisplay(String separator) {
    _separator = separator;
  }

  /**
   * Returns the HTML String to represent the HTMLCell
   * @param htmlCell the cell for which we need the HTML String
   * @return the HTML String to represent the HTMLCell
   */
  public String getHTMLString(HTMLCell htmlCell) {
    // Separator "(" and value "IDX1(COL1, COL2)" give the anchor "IDX1", so that a link to "#IDX1"
    // (see LinkToListOfInternalAnchorsCellDisplay) reaches the row. Without the separator the whole
    // value names the anchor.
    String value = String.valueOf(htmlCell.getValue());
    int index = value.indexOf(_separator);
    String anchor = (index >= 0 ? value.substring(0, index) : value).trim();
    return "<a name=\"" + anchor + "\">" + value + "</a>";
  }
}
