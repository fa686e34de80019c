/*
 * Checks that a whole zip archive stored as a zip chunk comes back usable. createZip builds a
 * one-entry archive, the collect side saves it under the test's name, and the analyze side's input
 * stream is reopened as a zip so its single entry can be read and compared.
 */
package com.elnovio.pl.perfdownload.platform.analyzer;

import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDZipChunkCollectTime;

import gw.internal.xml.util.StreamUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

import org.json.simple.parser.ParseException;

public class PDZipChunkTest extends TestCase
{
  private static final String CONTENTS = "You shall not pass!";

  @SuppressWarnings("ResultOfMethodCallIgnored")
  public void testGetsValidZip() throws IOException, ParseException
  {
    byte[] bytes = createZip();

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PDSnapshotCollectTime collectorSnapshot = new PDSnapshotCollectTime(baos);
    // getName() is the running JUnit test method's name, used both as the chunk name here and as
    // the entry name inside the inner archive.
    new PDZipChunkCollectTime(collectorSnapshot, getName()).save(bytes);
    collectorSnapshot.endSnapshot();
    baos.close();

    PDSnapshotAnalyzeTime analyzerSnapshot = new PDSnapshotAnalyzeTime(new ZipInputStream(new ByteArrayInputStream(baos.toByteArray())));
    PDZipChunkAnalyzeTime zipChunk = (PDZipChunkAnalyzeTime) analyzerSnapshot.getChunk(getName());
    try (ZipInputStream zisChunk = new ZipInputStream(zipChunk.getInputStream()))
    {
      ZipEntry nextEntry = zisChunk.getNextEntry();
      assertEquals(getName(), nextEntry.getName());
      BufferedReader reader = new BufferedReader(new InputStreamReader(zisChunk));
      assertEquals(CONTENTS, reader.readLine());
      // CONTENTS has no line break, so one readLine returns all of it and the next returns null at
      // the end of the entry.
      assertNull(reader.readLine());
    }
  }

  private byte[] createZip() throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ZipOutputStream zos = new ZipOutputStream(baos);
    zos.putNextEntry(new ZipEntry(getName()));
    // The archive bytes are taken only after this block has closed the writer over the zip stream,
    // so the written text is flushed into the archive first.
    try (BufferedWriter writer = new BufferedWriter(StreamUtil.getOutputStreamWriter(zos)))
    {
      writer.write(CONTENTS);
    }
    return baos.toByteArray();
  }

}
