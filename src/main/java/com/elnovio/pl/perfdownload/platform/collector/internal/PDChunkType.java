package com.elnovio.pl.perfdownload.platform.collector.internal;

/**
 * Type of the PerfInfoDownload chunk.
 */
public enum PDChunkType {
  TABLE,
  /**
   * Set by PDTableZipChunkCollectTime: table rows whose content is zipped.
   */
  TABLE_ZIP,
  JSON,
  ZIP
}
