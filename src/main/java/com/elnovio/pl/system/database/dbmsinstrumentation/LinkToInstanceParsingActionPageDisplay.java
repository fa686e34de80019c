package com.elnovio.pl.system.database.dbmsinstrumentation;

/**
* This class handles displaying a link to the index page of the actions within the instance named in the cell
*/
public class LinkToInstanceParsingActionPageDisplay extends LinkToInstanceQueryPageDisplay {
  /**
   * Constructor
   * @param path the path to the directory holding the instance directories, e.g. "../"
   * @param subDirectory the actions subdirectory within the instance directory
   */
  public LinkToInstanceParsingActionPageDisplay(String path, String subDirectory) {
    super(path, subDirectory);
  }
}
