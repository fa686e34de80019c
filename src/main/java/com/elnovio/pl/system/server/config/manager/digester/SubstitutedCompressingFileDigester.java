/*
 * Compresses content that has already been substituted, using CompressionUtils. The stream is read
 * fully into memory first, and read failures become unchecked exceptions. The byte-array overload
 * lets callers that already hold the content skip the stream.
 */
package com.elnovio.pl.system.server.config.manager.digester;

import com.elnovio.commons.util.CompressionUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.util.IOUtils;

public class SubstitutedCompressingFileDigester implements SubstitutedFileDigester {

  @Override
  public byte[] calculateFileDigest(InputStream substitutedInputStream) {
    try {
      return calculateFileDigest(IOUtils.toByteArray(substitutedInputStream));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public byte[] calculateFileDigest(byte[] contents) {
    return CompressionUtils.compress(contents);
  }
}
