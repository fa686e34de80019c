package com.elnovio.pl.system.database.dbmsinstrumentation;

import java.util.Collection;
import java.util.Iterator;

/**
* This class handles displaying a comma separated list of links to the simple pages named in the cell's collection
*/
public class LinkToCollectionOfSimplePagesCellDisplay implements HTMLCellDisplay {
  private String _path;

  /**
   * Constructor
   * @param path the path to the simple page
   */
  public LinkToCollectionOfSimplePagesCellDisplay(String path) {
    _path = path;
  }

  /**
   * Returns the HTML String to represent the HTMLCell
   * @param htmlCell the cell for which we need the HTML String
   * @return the HTML String to represent the HTMLCell
   */
  public String getHTMLString(HTMLCell htmlCell) {
    Collection pages = (Collection) htmlCell.getValue();
    if (pages.isEmpty()) {
      // An empty collection renders a non-breaking space so the cell is not left blank. A null
      // value throws NullPointerException.
      return "&nbsp;";
    }

    StringBuffer sb = new StringBuffer();
    Iterator pageIterator = pages.iterator();
    boolean first = true;
    while (pageIterator.hasNext()) {
      if (!first) {
        sb.append(", ");
      }
      else {
        first = false;
      }
      String page = (String) pageIterator.next();

      // _path is prefixed directly, so it must end with its own separator. Path "p/" and page "X"
      // give "p/X.html", and the page name is also the link text.
      sb.append("<a href=\"").append(_path).append(page).append(".html\">").append(page).append("</a>");
    }

    return sb.toString();
  }

}
