package com.elnovio.pl.web.util;

import com.elnovio.pl.web.print.FileProcessor;

import java.io.File;
import java.io.IOException;

/**
 * Creates a temporary file, hands it to a processor and removes it afterwards: when the processor
 * says so, and also when the processor fails if the manager was asked to clean up on errors.
 */
public class TempFileManager
{
  private final String _prefix;
  private final String _suffix;
  private final boolean _deleteOnError;

  public TempFileManager( String prefix, String suffix )
  {
    this( prefix, suffix, false );
  }

  public TempFileManager( String prefix, String suffix, boolean deleteOnError )
  {
    _prefix = prefix;
    _suffix = suffix;
    _deleteOnError = deleteOnError;
  }

  public void processWithTempFile( FileProcessor processor ) throws IOException
  {
    File file = File.createTempFile( _prefix, _suffix );
    boolean delete = _deleteOnError;
    try
    {
      delete = processor.processFile( file );
    }
    finally
    {
      if( delete )
      {
        file.delete();
      }
    }
  }
}
