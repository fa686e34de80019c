package com.elnovio.pl.web.document;

import gw.api.web.WebFile;
import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A simple implementation of gw.api.web.WebFile which delegates most methods to some
 * instance variables.  This allows this WebFile to be created directly in memory.
 *
 */
public class StringWebFile implements WebFile
{

  /**
   * Creates a new {@link StringWebFile}.
   *
   * @param name     Name of new file
   * @param mimeType Mime-type of new file
   * @param contents Contents of the new file
   */
  public StringWebFile( String name, String mimeType, String contents )
  {
    // Converted to bytes once. getSize counts these bytes, not the characters of contents.
    _contents = StreamUtil.toBytes( contents );
    _mimeType = mimeType;
    _name = name;
  }

  public InputStream getInputStream() throws IOException
  {
    // A new stream on every call, so the contents can be read any number of times.
    return new ByteArrayInputStream( _contents );
  }

  public String getMIMEType()
  {
    return _mimeType;
  }

  public String getName()
  {
    return _name;
  }

  public long getSize()
  {
    return _contents.length;
  }

  private byte[] _contents;
  private String _mimeType;
  private String _name;
}
