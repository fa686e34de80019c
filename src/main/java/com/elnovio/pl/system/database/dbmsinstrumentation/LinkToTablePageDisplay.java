package com.elnovio.pl.system.database.dbmsinstrumentation;

/**
* This class handles displaying a link to the page for the table named in the cell
*/
public class LinkToTablePageDisplay extends LinkToSimplePageDisplay {
  /**
   * Constructor
   * @param path the path to the simple page
   */
  public LinkToTablePageDisplay(String path) {
    super(path);
  }

  /**
   * Returns the HTML String to represent the HTMLCell
   * @param htmlCell the cell for which we need the HTML String
   * @return the HTML String to represent the HTMLCell
   */
  public String getHTMLString(HTMLCell htmlCell) {
    // Only the file name is upper-cased, and the link text keeps the cell's case. For example,
    // "foo" links to "FOO.html". The cell value must be a String.
    return "<a href=\"" + getPath() + ((String)htmlCell.getValue()).toUpperCase() + ".html\">" + htmlCell.getValue() + "</a>";
  }
}
