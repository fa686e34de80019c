/*
 * Wraps an already open input stream as a web file. Once releaseResources runs with no marks left,
 * it closes the stream and drops the name and MIME type.
 */
package com.elnovio.pl.web.document;

import gw.api.system.PLLoggerCategory;

import java.io.IOException;
import java.io.InputStream;

public class StreamWebFile extends AbstractMarkWebFile {

  private final InputStream _contents;
  private String _mimeType;
  private String _name;

  public StreamWebFile(String name, String mimeType, InputStream contents) {
    _contents = contents;
    _mimeType = mimeType;
    _name = name;
  }

  @Override
  public InputStream getInputStream() {
    // The same stream object is handed out on every call, so all readers share its position.
    return _contents;
  }

  @Override
  public String getMIMEType() {
    return _mimeType;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public long getSize() {
    // The size reported is always Integer.MAX_VALUE, not the stream's length.
    return Integer.MAX_VALUE;
  }

  @Override
  protected void actuallyReleaseResources() {
    _mimeType = null;
    _name = null;
    try {
      _contents.close();
    }
    catch (IOException ioe) {
      // A failed close is only logged, so release does not throw.
      PLLoggerCategory.UI.info("StreamWebFile error release resources", ioe);
    }
  }
  
}
