/*
 * Checks how a file fingerprint, made from a file's content and modification time, compares with
 * one made later from the same file. A different time alone does not make two fingerprints unequal
 * when the content matches, but different content does. An earlier fingerprint reports the file as
 * changed once the copy on disk differs.
 */
package com.elnovio.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileFingerprintTest {

  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  /**
   * The content is written first and the modification time set afterwards, so each fingerprint
   * sees the stated time and not the time of the write.
   */
  private FileFingerprint fingerprint(File file, String content, long modTime) throws IOException {
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    file.setLastModified(modTime);
    return new FileFingerprint(file);
  }

  @Test
  public void differentTimesFallBackToTheContent() throws IOException {
    File file = _tmp.newFile("config.xml");
    FileFingerprint before = fingerprint(file, "<config a=\"1\"/>", 1000000000000L);
    before.getFingerprint();
    // Same bytes with a time two seconds later: the fingerprints must still be equal, so the
    // comparison goes on to the content.
    FileFingerprint sameContent = fingerprint(file, "<config a=\"1\"/>", 1000000002000L);
    assertEquals(before, sameContent);
    FileFingerprint changed = fingerprint(file, "<config a=\"2\"/>", 1000000004000L);
    assertNotEquals(before, changed);
    assertNotEquals(before.getFingerprint(), changed.getFingerprint());
  }

  @Test
  public void aChangedFileIsSeenOnDisk() throws IOException {
    File file = _tmp.newFile("config.xml");
    FileFingerprint before = fingerprint(file, "<config a=\"1\"/>", 1000000000000L);
    FileFingerprint sameContent = fingerprint(file, "<config a=\"1\"/>", 1000000002000L);
    assertEquals(before.hashCode(), sameContent.hashCode());
    // The returned fingerprint is discarded. Only the rewrite matters here, and the earlier
    // fingerprint must detect it on disk.
    fingerprint(file, "<config a=\"2\"/>", 1000000004000L);
    assertTrue(before.hasChangedOnDisk());
  }
}
