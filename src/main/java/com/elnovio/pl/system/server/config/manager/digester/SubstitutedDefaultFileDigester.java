/*
 * Computes a 16-byte MD5 digest of an already-substituted stream by reading it in 8192-byte chunks
 * through a DigestInputStream and discarding the data.
 */
package com.elnovio.pl.system.server.config.manager.digester;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SubstitutedDefaultFileDigester implements SubstitutedFileDigester {
  private static final int BUFFER_SIZE = 8192;

  @Override
  public byte[] calculateFileDigest(InputStream is) {
    byte[] buf = new byte[BUFFER_SIZE];
    MessageDigest messageDigest = createMessageDigest();
    // Try-with-resources closes the caller's stream, so it cannot be reused after this call.
    try (DigestInputStream dis = new DigestInputStream(is, messageDigest)) {
      while (dis.read(buf, 0, BUFFER_SIZE) != -1) {
        //do nothing
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    return messageDigest.digest();
  }

  MessageDigest createMessageDigest() {
    try {
      return MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException nsae) {
      throw new RuntimeException("Cannot create MD5 instance to compute file hashes", nsae);
    }
  }
}
