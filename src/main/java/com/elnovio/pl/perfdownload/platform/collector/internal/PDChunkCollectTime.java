/*
 * Base for one chunk: constructing it opens its zip entry in the snapshot and closes whichever
 * chunk was open, so creation order is archive order.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public abstract class PDChunkCollectTime {
  private final String _name;
  protected final OutputStream _out;

  protected PDChunkCollectTime(PDSnapshotCollectTime pdSnapshot, String name) throws IOException {
    assert name != null;
    _name = name;
    _out = pdSnapshot.getOutputStream();
    // startChunk calls getType before any subclass constructor finishes, so getType must not rely
    // on subclass fields.
    pdSnapshot.startChunk(this);
  }

  public final String getName() {
    return _name;
  }

  public abstract PDChunkType getType();

  protected void endChunk() {
    try {
      _out.flush();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
