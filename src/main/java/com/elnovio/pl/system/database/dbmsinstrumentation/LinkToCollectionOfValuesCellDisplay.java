package com.elnovio.pl.system.database.dbmsinstrumentation;

import java.util.Collection;
import java.util.Iterator;

/**
* This class handles displaying the values of the cell's collection as a comma separated list
*/
public class LinkToCollectionOfValuesCellDisplay implements HTMLCellDisplay {


  /**
   * Returns the HTML String to represent the HTMLCell
   * @param htmlCell the cell for which we need the HTML String
   * @return the HTML String to represent the HTMLCell
   */
  public String getHTMLString(HTMLCell htmlCell) {
    Collection values = (Collection) htmlCell.getValue();
    if (values.isEmpty()) {
      // An empty collection renders a non-breaking space. A null value throws
      // NullPointerException.
      return "&nbsp;";
    }

    StringBuffer sb = new StringBuffer();
    Iterator valueIterator = values.iterator();
    boolean first = true;
    while (valueIterator.hasNext()) {
      if (!first) {
        sb.append(", ");
      }
      else {
        first = false;
      }
      // Elements of any type are shown through toString. A null element throws
      // NullPointerException.
      String value = valueIterator.next().toString();

      sb.append(value);
    }

    return sb.toString();
  }

}
