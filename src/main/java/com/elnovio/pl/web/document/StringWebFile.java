/*
 * Holds string content as bytes so it can be served as a web file. Once releaseResources runs with
 * no marks left, it drops the bytes, name and MIME type.
 */
package com.elnovio.pl.web.document;

import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StringWebFile extends AbstractMarkWebFile {

  private byte []_contents;
  private String _mimeType;
  private String _name;

  public StringWebFile(String name, String mimeType, String contents) {
    _contents = StreamUtil.toBytes(contents);
    _mimeType = mimeType;
    _name = name;
  }

  @Override
  public InputStream getInputStream() {
    // Each call gets a fresh stream over the same bytes, so the content can be read any number of
    // times before release.
    return new ByteArrayInputStream(_contents);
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
    // Must not be called after release, when _contents is null.
    return _contents.length;
  }

  @Override
  protected void actuallyReleaseResources() {
    _contents = null;
    _mimeType = null;
    _name = null;
  }
}
