/*
 * Declares how a holder of a document's web file reads it, replaces it or clears it. A replacement
 * can be a ready WebFile, or a name, MIME type and content stream.
 */
package com.elnovio.pl.web.document;

import gw.api.web.WebFile;

import java.io.InputStream;

public interface DocumentWebFileInfo {
  public WebFile getFile();
  
  public void setFile(WebFile file);
  
  public void setFile(String name, String mimeType, InputStream contents);
  
  public void clearFile();
}
