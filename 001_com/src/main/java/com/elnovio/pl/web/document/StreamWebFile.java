package com.elnovio.pl.web.document;

import gw.api.web.WebFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * A simple implementation of gw.api.web.WebFile which delegates most methods to some
 * instance variables.  This allows this WebFile to be created from a web
 * resource or resource stream.
 *
 */
public class StreamWebFile implements WebFile
{

  /**
   * Creates a new {@link StreamWebFile}.
   *
   * @param name     Name of new file
   * @param mimeType Mime-type of new file
   * @param contents Stream containing contents of the new file
   */
  public StreamWebFile( String name, String mimeType, InputStream contents )
  {
    // The stream is kept as given, not read. Every getInputStream call returns this same instance,
    // so its contents can be consumed only once.
    _contents = contents;
    _mimeType = mimeType;
    _name = name;
  }

  public InputStream getInputStream() throws IOException
  {
    return _contents;
  }

  public String getMIMEType()
  {
    return _mimeType;
  }

  public String getName()
  {
    return _name;
  }

  /** @return  {@link Integer#MAX_VALUE} since the size of the file is not known */
  public long getSize()
  {
    // This is the int maximum, 2147483647, not Long.MAX_VALUE. Callers must not use it as a real
    // length.
    return Integer.MAX_VALUE; // we don't know, just say Integer.MAX_VALUE
  }

  private InputStream _contents;
  private String _mimeType;
  private String _name;
}
