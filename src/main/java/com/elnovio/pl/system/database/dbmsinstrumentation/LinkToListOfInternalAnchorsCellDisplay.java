package com.elnovio.pl.system.database.dbmsinstrumentation;

import java.util.Collections;
import java.util.List;

/**
* This class handles displaying a comma separated list of links to the internal anchors named in the cell's list
*/
public class LinkToListOfInternalAnchorsCellDisplay implements HTMLCellDisplay {

  /**
   * Returns the HTML String to represent the HTMLCell
   * @param htmlCell the cell for which we need the HTML String
   * @return the HTML String to represent the HTMLCell
   */
  public String getHTMLString(HTMLCell htmlCell) {
    List internalAnchors = (List) htmlCell.getValue();
    if (internalAnchors.equals(Collections.EMPTY_LIST)) {
      // Unlike the other list displays, an empty list yields the text "<null>" rather than a
      // non-breaking space.
      return "<null>";
    }

    StringBuffer sb = new StringBuffer();
    for(int ctr=0; ctr<internalAnchors.size(); ctr++) {
      if (ctr>0) {
        sb.append(", ");
      }
      String internalAnchor = (String) internalAnchors.get(ctr);
      // The "#" prefix targets an anchor on the same page. The anchor name serves as both target
      // and text.
      sb.append("<a href=\"#").append(internalAnchor).append("\">").append(internalAnchor).append("</a>");
    }
    return sb.toString();
  }

}
