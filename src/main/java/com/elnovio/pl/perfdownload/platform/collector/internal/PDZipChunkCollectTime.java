/*
 * A ZIP-typed chunk whose content is copied byte for byte from a byte array or input stream into
 * the inherited _out stream.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDZipChunkCollectTime extends PDChunkCollectTime
{
  public PDZipChunkCollectTime( PDSnapshotCollectTime pdSnapshot, String name ) throws IOException
  {
    super( pdSnapshot, name );
  }

  @Override
  public PDChunkType getType()
  {
    return PDChunkType.ZIP;
  }

  public void save( byte[] bytes )
  {
    // Wraps the array in a stream so that both overloads share one copy path.
    save( new ByteArrayInputStream( bytes ) );
  }

  public void save( InputStream in )
  {
    try
    {
      // An IOException from the copy is rethrown unchecked, since save declares no checked
      // exception.
      StreamUtil.copy( in, _out );
    }
    catch( IOException e )
    {
      throw new RuntimeException( e );
    }
  }
}
