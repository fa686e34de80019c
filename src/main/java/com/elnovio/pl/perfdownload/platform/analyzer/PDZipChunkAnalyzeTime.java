/*
 * Keeps a chunk as raw bytes: the constructor copies the whole stream into an array so the shared
 * zip stream can advance. Each getInputStream call returns a new stream starting at the first
 * byte.
 */
package com.elnovio.pl.perfdownload.platform.analyzer;

import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDZipChunkAnalyzeTime extends PDChunkAnalyzeTime {
  private final byte[] _data;

  public PDZipChunkAnalyzeTime(String name, InputStream in) {
    super(name);
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      StreamUtil.copy(in, baos);
      _data = baos.toByteArray();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public InputStream getInputStream() {
    return new ByteArrayInputStream(_data);
  }
}
