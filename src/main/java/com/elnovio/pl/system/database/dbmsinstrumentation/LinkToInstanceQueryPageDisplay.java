package com.elnovio.pl.system.database.dbmsinstrumentation;

/**
* This class handles displaying a link to the index page of a subdirectory (e.g. the queries) within the
* instance named in the cell
*/
public class LinkToInstanceQueryPageDisplay extends LinkToSimplePageDisplay {
  private String _subDirectory;

  /**
   * Constructor
   * @param path the path to the directory holding the instance directories, e.g. "../"
   * @param subDirectory the subdirectory within the instance directory
   */
  public LinkToInstanceQueryPageDisplay(String path, String subDirectory) {
    super(path);
    _subDirectory = subDirectory;
  }

  protected String getSubDirectory() {
    return _subDirectory;
  }

  /**
   * Returns the HTML String to represent the HTMLCell
   * @param htmlCell the cell for which we need the HTML String
   * @return the HTML String to represent the HTMLCell
   */
  public String getHTMLString(HTMLCell htmlCell) {
    // Path "../", subdirectory "queries" and instance "orcl1" give "../orcl1/queries/index.html".
    return "<a href=\"" + getPath() + htmlCell.getValue() + "/" + _subDirectory + "/index.html\">" + htmlCell.getValue() + "</a>";
  }
}
