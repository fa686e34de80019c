/*
 * Chunk formats; the constant name becomes the zip entry's file extension.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

public enum PDChunkType {
  TABLE,
  JSON,
  ZIP
}
