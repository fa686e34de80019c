/*
 * Compresses and restores whole byte arrays in GZIP format in memory, turning any IOException into
 * an UncheckedIOException.
 */
package com.elnovio.commons.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of byte arrays.
 */
public class CompressionUtils {

  private CompressionUtils() {
  }

  public static byte[] compress(byte[] data) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The GZIP stream must be closed before toByteArray so its trailer is written; reading the
    // bytes inside the try would give truncated output.
    try (OutputStream out = new GZIPOutputStream(bytes)) {
      out.write(data);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return bytes.toByteArray();
  }

  public static byte[] decompress(byte[] data) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
      // Reads in 8 KB chunks until read returns -1; input that is not valid GZIP fails in the
      // constructor or here.
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1) {
        bytes.write(buffer, 0, n);
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return bytes.toByteArray();
  }
}
