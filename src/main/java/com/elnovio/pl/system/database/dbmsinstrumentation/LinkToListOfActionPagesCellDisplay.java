package com.elnovio.pl.system.database.dbmsinstrumentation;

import java.util.Collections;
import java.util.List;

/**
* This class handles displaying a comma separated list of links to the action pages named in the cell's list
*/
public class LinkToListOfActionPagesCellDisplay implements HTMLCellDisplay {
  private String _path;
  /**
   * Constructor
   * @param path the path to the action page
   */
  public LinkToListOfActionPagesCellDisplay(String path) {
    _path = path;
  }

  /**
   * Returns the HTML String to represent the HTMLCell
   * @param htmlCell the cell for which we need the HTML String
   * @return the HTML String to represent the HTMLCell
   */
  public String getHTMLString(HTMLCell htmlCell) {
    List pages = (List) htmlCell.getValue();
    // List.equals is true for any empty List, whatever its class, so every empty list takes this
    // branch.
    if (pages.equals(Collections.EMPTY_LIST)) {
      return "&nbsp;";
    }

    StringBuffer sb = new StringBuffer();
    for(int ctr=0; ctr<pages.size(); ctr++) {
      if (ctr>0) {
        sb.append(", ");
      }
      String page = (String) pages.get(ctr);
      // Only the file name is converted, and the link text keeps the original. For example,
      // "Ctrl:act/x" links to "Ctrl_act_x.html" with the text "Ctrl:act/x".
      sb.append("<a href=\"").append(_path).append(removeSlashesAndColonsFromAction(page)).append(".html\">").append(page).append("</a>");
    }
    return sb.toString();
  }

  /**
   * Converts character ':' and '/' in action to '_'
   * @param action - action is a combination of control and action
   * @return converted action string
   */
  private String removeSlashesAndColonsFromAction(String action) {
    return action.replace('/', '_').replace(':', '_');
  }
}
