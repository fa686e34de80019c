/*
 * Exposes an uploaded file item as a WebFile, passing the stream, size and content type straight
 * through and trimming the reported name.
 */
package com.elnovio.pl.web.controller.request;

import gw.api.web.WebFile;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

/**
 * Basic implementation of
 * {@link gw.api.web.WebFile}.
 */
public class WebFileImpl implements WebFile {

  private FileItem _file;

  public WebFileImpl (FileItem file) {
    _file = file;
  }

  public InputStream getInputStream () throws IOException {
    return _file.getInputStream();
  }

  public long getSize () {
    return _file.getSize();
  }

  /**
   * Keeps only the part after the last '/' and then after the last '\'. For example,
   * "C:\docs\a.txt" becomes "a.txt". A name with no separator is returned as is.
   */
  public String getName () {
    String name = _file.getName();
    if (name.indexOf('/') > -1) {
      name = name.substring(name.lastIndexOf('/') + 1);
    }
    if (name.indexOf('\\') > -1) {
      name = name.substring(name.lastIndexOf('\\') + 1);
    }
    return name;
  }

  public String getMIMEType () {
    return _file.getContentType();
  }
}
