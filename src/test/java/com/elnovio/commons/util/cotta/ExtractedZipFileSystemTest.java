package com.elnovio.commons.util.cotta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;

import org.junit.Test;

public class ExtractedZipFileSystemTest {

  static byte[] zip(String... namesAndContents) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
      for (int i = 0; i < namesAndContents.length; i += 2) {
        zos.putNextEntry(new ZipEntry(namesAndContents[i]));
        if (namesAndContents[i + 1] != null) {
          zos.write(StreamUtil.toBytes(namesAndContents[i + 1]));
        }
        zos.closeEntry();
      }
    }
    return bytes.toByteArray();
  }

  @Test
  public void extractsEntriesReadsThemBackAndCloseRemovesTheTree() throws IOException {
    ExtractedZipFileSystem fs = new ExtractedZipFileSystem(new ByteArrayInputStream(
        zip("docs/", null, "docs/readme.txt", "hello zip", "top.txt", "top")), "test.zip");
    File tempDir = fs.getTempDir().toJavaFile();
    try {
      TFileFactory factory = new TFileFactory(fs);
      assertTrue(factory.dir("/docs").exists());
      TFile readme = factory.file("/docs/readme.txt");
      assertTrue(readme.exists());
      assertEquals(9, readme.length());
      assertEquals("hello zip", StreamUtil.getContent(StreamUtil.getInputStreamReader(
          fs.createInputStream(TPath.parse("/docs/readme.txt")))));
      assertEquals("top", StreamUtil.toString(StreamUtil.getContent(fs.toJavaFile(TPath.parse("/top.txt")).toURI().toURL().openStream())));
      assertTrue(new File(tempDir, "docs/readme.txt").isFile());
    } finally {
      fs.close();
    }
    assertFalse(tempDir.exists());
  }

  @Test
  public void entryNamedOutsideTheTempRootIsRefused() throws IOException {
    byte[] evil = zip("../escaped-" + System.nanoTime() + ".txt", "x");
    try {
      new ExtractedZipFileSystem(new ByteArrayInputStream(evil), "evil.zip");
      fail("an entry outside the temp root must be refused");
    } catch (RuntimeException e) {
      assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof TIoException);
      assertTrue(e.getMessage(), e.getMessage().contains("cannot go outside of temp root"));
    }
  }
}
