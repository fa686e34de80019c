package com.elnovio.pl.perfdownload.platform.analyzer.html2;

/**
 * This is the basic interface of a reference from one file to another.
 *
 *
 */
interface BaseFile {
  /**
   * The relative path and filename of this file, relative to the index.html.
   * This is a '/' delimited path name, independent of what the OS uses as a path delimiter.
   */
  String getRelativePathName();

  /**
   * The file to use as the output reference for cross-page links.
   */
  BaseFile getOutputRef();

  /**
   * Get the url to use for cross references from one file to another.
   */
  default String getCrossReferenceUrl(){
    // Cross references start from the referring file's own directory, so a relative path
    // "mod/page.html" becomes "../mod/page.html".
    return "../" + getRelativePathName();
  }
}
