package com.elnovio.commons.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;

/**
 * The password hasher, run through its command line.
 */
public class CryptUtilTest {

  private static String runMain(String... args) {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      CryptUtil.main(args);
    } finally {
      System.setOut(out);
    }
    return new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
  }

  @Test
  public void printsSaltedSha1OfThePasswordCharacters() throws Exception {
    // SHA-1 over the salt's bytes, then each character low byte first, in Base64
    MessageDigest digest = MessageDigest.getInstance("SHA-1");
    digest.update("PASSWORD_SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
    digest.update("s3cr\u00e9t".getBytes(StandardCharsets.UTF_16LE));
    String expected = Base64.getEncoder().encodeToString(digest.digest());

    assertEquals(expected, runMain("s3cr\u00e9t"));
    // the shared digest starts afresh for each password
    assertEquals(expected, runMain("s3cr\u00e9t"));
  }
}
