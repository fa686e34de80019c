package com.elnovio.pl.system.database.dbmsinstrumentation;

/**
* This class handles displaying a link to the index page of the directory named by a prefix and the cell's value
*/
public class LinkToSimpleIndexPageDisplay implements HTMLCellDisplay {
  private String _prefix;

  /**
   * Constructor
   * @param prefix the prefix of the directory name, e.g. "instance_"
   */
  public LinkToSimpleIndexPageDisplay(String prefix) {
    _prefix = prefix;
  }

  /**
   * Returns the HTML String to represent the HTMLCell
   * @param htmlCell the cell for which we need the HTML String
   * @return the HTML String to represent the HTMLCell
   */
  public String getHTMLString(HTMLCell htmlCell) {
    // Prefix "instance_" and value "orcl1" give "instance_orcl1/index.html".
    return "<a href=\"" + _prefix + htmlCell.getValue() + "/index.html\">" + htmlCell.getValue() + "</a>";
  }
}
