/*
 * Chunk holding one JSON object, written through the text writer of PDTextBasedChunkCollectTime
 * only when saveObject is called; until then nothing is written to its entry.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import java.io.IOException;

import org.json.simple.JSONStreamAware;

public class PDJsonChunkCollectTime<J extends JSONStreamAware> extends PDTextBasedChunkCollectTime {
  private final J _object;

  public PDJsonChunkCollectTime(PDSnapshotCollectTime pdSnapshot, String name, J object) throws IOException {
    super(pdSnapshot, name);
    _object = object;
  }

  @Override
  public PDChunkType getType() {
    return PDChunkType.JSON;
  }

  public void saveObject() throws IOException {
    _object.writeJSONString(_writer);
  }
}
