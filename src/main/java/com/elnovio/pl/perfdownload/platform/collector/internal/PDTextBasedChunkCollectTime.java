/*
 * Base for text chunks. It wraps the snapshot's output stream in a buffered character writer for
 * subclasses to write to, and flushes that writer when the chunk ends.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import gw.util.StreamUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UncheckedIOException;

public abstract class PDTextBasedChunkCollectTime extends PDChunkCollectTime
{
  protected final BufferedWriter _writer;

  protected PDTextBasedChunkCollectTime( PDSnapshotCollectTime pdSnapshot, String name ) throws IOException
  {
    super( pdSnapshot, name );
    _writer = new BufferedWriter( StreamUtil.getOutputStreamWriter( pdSnapshot.getOutputStream() ) );
  }

  @Override
  protected void endChunk()
  {
    try
    {
      // Flushing has to come before super.endChunk so that buffered text reaches the snapshot
      // stream before the base end-of-chunk step runs.
      _writer.flush();
    }
    catch( IOException e )
    {
      throw new UncheckedIOException( e );
    }
    super.endChunk();
  }

  @Override
  public abstract PDChunkType getType();
}
