package com.elnovio.pl.system.database.dbmsinstrumentation;

/**
* This class handles displaying a link to the simple page named in the cell
*/
public class LinkToSimplePageDisplay implements HTMLCellDisplay {
  private String _path;

  /**
   * Constructor
   * @param path the path to the simple page
   */
  public LinkToSimplePageDisplay(String path) {
    _path = path;
  }

  protected String getPath() {
    return _path;
  }

  /**
   * Returns the HTML String to represent the HTMLCell
   * @param htmlCell the cell for which we need the HTML String
   * @return the HTML String to represent the HTMLCell
   */
  public String getHTMLString(HTMLCell htmlCell) {
    // _path is prefixed directly, so it must end with its own separator.
    return "<a href=\"" + _path + htmlCell.getValue() + ".html\">" + htmlCell.getValue() + "</a>";
  }
}
