/*
 * Writes a snapshot as a zip archive with one entry per chunk, named NAME.TYPE, such as
 * INSTRUMENTATION.TABLE. Chunks write straight into the shared zip stream, with one open at a
 * time. endSnapshot must run last to finish the archive, and it also closes the underlying stream.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PDSnapshotCollectTime {
  private final ZipOutputStream _zos;
  private final Set<String> _chunkNames;
  private PDChunkCollectTime _currentChunk;

  public PDSnapshotCollectTime(OutputStream outputStream) {
    _zos = new ZipOutputStream(outputStream);
    _chunkNames = new HashSet<>();
  }

  public void startChunk(PDChunkCollectTime chunk) throws IOException {
    // The check runs before the current chunk is touched, so a duplicate leaves the open entry
    // intact.
    if (_chunkNames.contains(chunk.getName())) {
      throw new IllegalArgumentException("Duplicate chunks with name: " + chunk.getName());
    }
    if (_currentChunk != null) {
      _currentChunk.endChunk();
    }
    _currentChunk = chunk;
    _chunkNames.add(chunk.getName());
    String filename = chunk.getName() + "." + chunk.getType();
    _zos.closeEntry();
    ZipEntry entry = new ZipEntry(filename);
    _zos.putNextEntry(entry);
  }

  public void endSnapshot() throws IOException {
    if (_currentChunk != null) {
      _currentChunk.endChunk();
    }
    _zos.closeEntry();
    _zos.close();
  }

  public OutputStream getOutputStream() {
    return _zos;
  }
}
