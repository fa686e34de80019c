/*
 * Behaves the same as PDTableChunkCollectTime when it is built and when rows are added, and
 * differs only in reporting TABLE_ZIP as its chunk type.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import java.io.IOException;

/**
 * Similar to {@link PDTableChunkCollectTime} but content is being zipped.
 */
public class PDTableZipChunkCollectTime extends PDTableChunkCollectTime {

  public PDTableZipChunkCollectTime(PDSnapshotCollectTime pdSnapshot, String tableName, String... columnNames) throws IOException {
    super(pdSnapshot, tableName, columnNames);
  }

  @Override
  public PDChunkType getType() {
    return PDChunkType.TABLE_ZIP;
  }
}
