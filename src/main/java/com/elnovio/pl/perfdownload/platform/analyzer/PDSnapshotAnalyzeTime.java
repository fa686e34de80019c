/*
 * Loads a snapshot archive into memory, one chunk per zip entry. Each entry name is split at its
 * last dot into a chunk name and a type name. The type picks which chunk class parses the entry's
 * bytes, and the results are kept in a map for lookup by name. The constructor reads the input
 * stream to the end and closes it.
 */
package com.elnovio.pl.perfdownload.platform.analyzer;

import com.elnovio.pl.perfdownload.platform.collector.internal.PDChunkType;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.simple.parser.ParseException;

public class PDSnapshotAnalyzeTime {
  private final Map<String, PDChunkAnalyzeTime> _chunksByName;

  public PDSnapshotAnalyzeTime(ZipInputStream zis) throws IOException, ParseException {
    try {
      _chunksByName = new HashMap<>();
      ZipEntry zipEntry;
      while ((zipEntry = zis.getNextEntry()) != null) {
        String zipEntryName = zipEntry.getName();
        int index = zipEntryName.lastIndexOf('.');
        assert index != -1;
        String name = zipEntryName.substring(0, index);
        // Example: an entry Datamodel.JSON gives name Datamodel and type JSON; a.b.TABLE gives
        // name a.b.
        String extension = zipEntryName.substring(index + 1);
        assert !_chunksByName.containsKey(name) : "Duplicate chunk name: " + name;
        PDChunkAnalyzeTime chunk = readChunk(zis, name, extension);
        _chunksByName.put(name, chunk);
      }
    } finally {
      zis.close();
    }
  }

  private PDChunkAnalyzeTime readChunk(ZipInputStream zis, String name, String chunkTypeStr) throws IOException, ParseException {
    // valueOf is case-sensitive and throws IllegalArgumentException for an extension that is not a
    // constant name.
    PDChunkType chunkType = PDChunkType.valueOf(chunkTypeStr);
    switch (chunkType) {
      case TABLE:
        return new PDTableChunkAnalyzeTime(name, zis);
      case TABLE_ZIP:
        return new PDTableZipChunkAnalyzeTime(name, zis);
      case JSON:
        return new PDJsonChunkAnalyzeTime(name, zis);
      case ZIP:
        return new PDZipChunkAnalyzeTime(name, zis);
      default:
        throw new IllegalStateException("Unknown chunk type: " + chunkType);
    }
  }

  public <T extends PDChunkAnalyzeTime> T getChunk(String name) {
    // Returns null for an unknown name. The cast is unchecked, so asking for the wrong subclass
    // fails with ClassCastException at the caller.
    return (T) _chunksByName.get(name);
  }

  public static PDSnapshotAnalyzeTime readFromFile(String file) throws IOException, ParseException {
    try (ZipInputStream zis = new ZipInputStream(new FileInputStream(file))) {
      return new PDSnapshotAnalyzeTime(zis);
    }
  }
}
