package gw.plugin.document.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence-file tool, run through its command line on a plain file made for the test (not a
 * licence). It writes a scrambled copy.
 */
public class ServerSideMicrosoftLicenseToolTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void writesScrambledCopyOfEachByte() throws Exception {
    byte[] plain = "just some text\n".getBytes(StandardCharsets.US_ASCII);
    File in = temp.newFile("in.txt");
    File out = new File(temp.getRoot(), "out.bin");
    Files.write(in.toPath(), plain);

    ServerSideMicrosoftLicenseTool.main(new String[] {in.getPath(), out.getPath()});

    byte[] written = Files.readAllBytes(out.toPath());
    assertEquals(plain.length, written.length);
    for (int i = 0; i < plain.length; i++) {
      assertNotEquals("byte " + i, plain[i], written[i]);
    }
  }
}
