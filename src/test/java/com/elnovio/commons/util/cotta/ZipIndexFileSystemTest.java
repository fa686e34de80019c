package com.elnovio.commons.util.cotta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import net.sf.cotta.TPath;

import org.junit.Test;

public class ZipIndexFileSystemTest {

  @Test
  public void indexesDirectoriesAndFilesOfTheArchive() throws IOException {
    ZipIndexFileSystem fs = new ZipIndexFileSystem(new ByteArrayInputStream(ExtractedZipFileSystemTest.zip(
        "lib/", null, "lib/a.jar", "aa", "lib/b.jar", "bb", "readme.txt", "r")), "dist.zip");
    assertTrue(fs.dirExists(TPath.parse("/lib")));
    assertTrue(fs.fileExists(TPath.parse("/lib/a.jar")));
    assertFalse(fs.fileExists(TPath.parse("/lib")));
    assertArrayEquals(new TPath[]{TPath.parse("/lib/a.jar"), TPath.parse("/lib/b.jar")}, fs.listFiles(TPath.parse("/lib")));
    assertArrayEquals(new TPath[]{TPath.parse("/lib")}, fs.listDirs(TPath.parse("/")));
    assertEquals("dist.zip[/lib/a.jar]", fs.pathString(TPath.parse("/lib/a.jar")));
    assertEquals("zip://dist.zip!dist.zip[/readme.txt]", fs.toCanonicalPath(TPath.parse("/readme.txt")));
  }
}
