/*
 * Base for snapshot takers that save a single map as a JSON chunk, named by the constructor
 * argument. Subclasses only supply the map built from the client callback.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import java.io.IOException;
import java.util.Map;

public abstract class SimpleMapSnapshotTaker<C extends InfoDownloadClientCallback> implements InfoDownloadSnapshotTaker<C>
{
  private final String _chunkName;

  protected SimpleMapSnapshotTaker( String chunkName )
  {
    _chunkName = chunkName;
  }

  @Override
  public final void takeAndSaveSnapshot( C clientCallback, PDSnapshotCollectTime pdSnapshot ) throws IOException
  {
    // This method is final, so every subclass saves the same way: the map is wrapped in a
    // SimpleMap and written as one JSON chunk.
    new PDJsonChunkCollectTime<SimpleMap>( pdSnapshot, _chunkName, new SimpleMap( getMap( clientCallback ) ) ).saveObject();
  }

  protected abstract Map< String, String > getMap( C clientCallback );
}
