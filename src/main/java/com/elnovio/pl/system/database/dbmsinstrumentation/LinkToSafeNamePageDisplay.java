package com.elnovio.pl.system.database.dbmsinstrumentation;

import com.elnovio.pl.system.database.oracleinstrumentation.OracleSafeFileNameableImpl;
import gw.pl.util.FileUtil;

/**
* This class handles displaying a link to the page named after the safe file name of the cell's value
*/
public class LinkToSafeNamePageDisplay extends LinkToSimplePageDisplay {
  /**
   * Constructor
   * @param path the path to the page, including any file name prefix
   */
  public LinkToSafeNamePageDisplay(String path) {
    super(path);
  }

  private String _fileName;

  // Links every cell to the one page with the given safe file name, whatever the cell's value.
  public LinkToSafeNamePageDisplay(String path, String fileName) {
    super(path);
    _fileName = fileName;
  }

  /**
   * Returns the HTML String to represent the HTMLCell
   * @param htmlCell the cell for which we need the HTML String
   * @return the HTML String to represent the HTMLCell
   */
  public String getHTMLString(HTMLCell htmlCell) {
    // The file name is built the way the pages are written: the value made safe for a file name,
    // then encoded. The link text keeps the raw value. A null value is shown as a non-breaking space.
    if (htmlCell.getValue() == null) {
      return "&nbsp;";
    }
    String value = htmlCell.getValue().toString();
    return "<a href=\"" + getPath() + FileUtil.encodeFileName(_fileName != null ? _fileName : OracleSafeFileNameableImpl.getSafeNameForFile(value)) + ".html\">" + value + "</a>";
  }
}
